package com.weldaza.fma.server.api.json.helpers;

import com.weldaza.fma.model.Gym;

import java.util.Comparator;

/**
 * Orders gyms for the studio pickers.
 */
public class GymLocationComparator {

    /**
     * Favourites first, the selected gym before other favourites, then by studio name.
     */
    public static Comparator<Gym> getComparatorByFavorite(final Gym selected) {
        return new Comparator<Gym>() {
            @Override
            public int compare(Gym first, Gym second) {
                if (first.isFavorite() != second.isFavorite()) {
                    return first.isFavorite() ? -1 : 1;
                }
                if (first.equals(selected) != second.equals(selected)) {
                    return first.equals(selected) ? -1 : 1;
                }
                return String.valueOf(first.getStudio()).compareToIgnoreCase(String.valueOf(second.getStudio()));
            }
        };
    }
}
