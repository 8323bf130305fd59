/*
 * Builds AlertDialogs through a Builder subclass that, for the CUSTOM_DIALOG type, puts its own
 * title view in place of the standard one. That view is white text on an optional coloured
 * background, with an optional Font Awesome icon at its left. The overridden setters only return
 * the subclass type, so calls can be chained with the extra setters. setTitle also keeps the title
 * so create() can draw it. All the custom work happens in create(), so the extra settings must be
 * made before it is called.
 */
package android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

/**
 * The app's dialogs: an AlertDialog builder whose custom dialogs show their title with an icon
 * on a coloured bar.
 */
public final class EngageDialog {

    /**
     * The class only holds nested types, so it is never instantiated.
     */
    private EngageDialog() {
    }

    public enum EngageDialogType {
        /**
         * The title is drawn on a bar of the title background colour, with the title icon.
         */
        CUSTOM_DIALOG
    }

    /**
     * Told when the share button of a dialog is pressed.
     */
    public interface OnShareButtonClickListener {
        void onShareButtonClick(DialogInterface dialog);
    }

    /**
     * The title, icon, colour, type and outside-touch flag are only read in create().
     */
    public static class Builder extends AlertDialog.Builder {

        private CharSequence title;
        private FontAwesomeIcons titleIcon;
        /**
         * Zero, the default, means no colour was chosen, and the title bar then gets no
         * background.
         */
        private int titleBackgroundColorResource;
        /**
         * Null by default, which gives a standard AlertDialog title.
         */
        private EngageDialogType type;
        /**
         * Starts false, so a dialog from this builder is not cancelled by a tap outside it unless
         * this is set to true.
         */
        private boolean canceledOnTouchOutside;

        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setTitle(int titleId) {
            // The resource is resolved here and routed through setTitle(CharSequence), so the
            // title field is filled too.
            return setTitle(getContext().getString(titleId));
        }

        @Override
        public Builder setTitle(CharSequence title) {
            this.title = title;
            // The title is also passed to the base builder, so a dialog without the custom type
            // still shows it.
            super.setTitle(title);
            return this;
        }

        public Builder setTitleIcon(FontAwesomeIcons titleIcon) {
            this.titleIcon = titleIcon;
            return this;
        }

        public Builder setTitleBackgroundColorResource(int colorResource) {
            this.titleBackgroundColorResource = colorResource;
            return this;
        }

        public Builder setType(EngageDialogType type) {
            this.type = type;
            return this;
        }

        /**
         * Overrides like this one only narrow the return type to Builder, so chains keep access to
         * the extra setters.
         */
        @Override
        public Builder setMessage(int messageId) {
            super.setMessage(messageId);
            return this;
        }

        @Override
        public Builder setMessage(CharSequence message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(textId, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            super.setNegativeButton(textId, listener);
            return this;
        }

        @Override
        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            super.setNeutralButton(textId, listener);
            return this;
        }

        @Override
        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                DialogInterface.OnMultiChoiceClickListener listener) {
            super.setMultiChoiceItems(items, checkedItems, listener);
            return this;
        }

        @Override
        public Builder setView(View view) {
            super.setView(view);
            return this;
        }

        @Override
        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            super.setOnCancelListener(onCancelListener);
            return this;
        }

        @Override
        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            super.setOnDismissListener(onDismissListener);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        @Override
        public AlertDialog create() {
            if (type == EngageDialogType.CUSTOM_DIALOG) {
                TextView titleView = new TextView(getContext());
                // 16dp in pixels, truncated: at density 2.0 this is 32 px, and at density 1.5 it
                // is 24 px.
                int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
                titleView.setPadding(padding, padding, padding, padding);
                titleView.setGravity(Gravity.CENTER_VERTICAL);
                titleView.setText(title);
                titleView.setTextColor(0xFFFFFFFF);
                // The size is in scaled pixels.
                titleView.setTextSize(20);
                if (titleBackgroundColorResource != 0) {
                    titleView.setBackgroundColor(ContextCompat.getColor(getContext(), titleBackgroundColorResource));
                }
                if (titleIcon != null) {
                    // Half the padding separates the icon from the text, e.g. 16 px at density
                    // 2.0.
                    titleView.setCompoundDrawablePadding(padding / 2);
                    titleView.setCompoundDrawables(new IconDrawable(getContext(), titleIcon).color(0xFFFFFFFF).sizeDp(24),
                            null, null, null);
                }
                // Replaces the built-in title view, so the title set on the base builder is not
                // shown.
                setCustomTitle(titleView);
            }
            AlertDialog dialog = super.create();
            // This flag belongs to the dialog rather than the builder, so it can only be applied
            // once the dialog exists.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }
}
