/*
 * A RecyclerView adapter over a list of gyms owned by the caller. Each row is built in code: a
 * weighted name text beside a star checkbox. Binding sets the row's text and sets the star from
 * the gym's favourite flag, then passes taps on the row and toggles of the star to the
 * PickerItemListener. The adapter does not change favourites itself; the listener receives the
 * adapter and the position and acts on them.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.util.IconValueHelper;

import java.util.List;

/**
 * The studio picker's rows: each gym with its favourite star. A tap on a row selects the gym; the
 * star checks it as a favourite.
 */
public class QuickPickerItemArrayAdapter extends RecyclerView.Adapter<QuickPickerItemArrayAdapter.ViewHolder> {

    /**
     * Implemented by the picker's owner: itemChecked receives star toggles with the row's current
     * adapter position, and itemSelected receives the gym of a tapped row.
     */
    public interface PickerItemListener {
        void itemChecked(QuickPickerItemArrayAdapter adapter, int position, boolean isChecked);

        void itemSelected(Gym selectedItem);
    }

    private final Context context;
    private final List<Gym> gyms;
    /**
     * Called on every tap and toggle without a null check, so callers must pass a listener.
     */
    private final PickerItemListener listener;

    public QuickPickerItemArrayAdapter(Context context, List<Gym> gyms, PickerItemListener listener) {
        this.context = context;
        // The list is held by reference, so changes to it show only after the caller notifies this
        // adapter.
        this.gyms = gyms;
        this.listener = listener;
    }

    public Gym getItem(int position) {
        return gyms.get(position);
    }

    @Override
    public int getItemCount() {
        return gyms.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        // RecyclerView.LayoutParams are used because the row is a direct child of the
        // RecyclerView.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView name = new TextView(context);
        // A width of 0 with weight 1 lets the name take all the space the star leaves.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        CheckBox star = new CheckBox(context);
        // With the button drawable removed, only the background is drawn, and its checked state
        // picks the filled star or the outline.
        star.setButtonDrawable(null);
        star.setBackground(IconValueHelper.getQuickPickerStateListDrawable(
                new ContextThemeWrapper(context, R.style.QuickPickerCheckboxStarsSelected), R.dimen.quickPickerStarIconSize));
        row.addView(star);
        return new ViewHolder(row, name, star);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Gym gym = gyms.get(position);
        holder.name.setText(gym.getStudio() + "\n" + gym.getState());
        // The old listener is removed before setChecked. Otherwise a recycled row's previous
        // listener would report the bound gym's stored state as a user toggle.
        holder.star.setOnCheckedChangeListener(null);
        holder.star.setChecked(gym.isFavorite());
        holder.star.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read when the toggle happens, not when the row was bound, so it
                // stays right after items move; it is NO_POSITION (-1) while the row is being
                // removed.
                listener.itemChecked(QuickPickerItemArrayAdapter.this, holder.getAdapterPosition(), isChecked);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gym is captured at bind time, and each bind replaces this listener, so a
                // recycled row reports its current gym.
                listener.itemSelected(gym);
            }
        });
    }

    /**
     * Holds the row's two child views so that binding needs no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox star;

        ViewHolder(View itemView, TextView name, CheckBox star) {
            super(itemView);
            this.name = name;
            this.star = star;
        }
    }
}
