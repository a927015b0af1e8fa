/*
 * OPTIONS and LABELS are parallel arrays: an index is both the menu item id and the position of
 * its label, so the two must keep the same length and order. The chosen order is stored as a
 * "name:ORDER" key and read back by matching that key against OPTIONS. sortListBy saves it and
 * tells a shown PropertyListFragment to re-sort. showSortMenu and sortListBy are the entry points,
 * and getSortLabel only renders.
 */
package com.aldevex.util;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;

import com.aldevex.BaseApplication;
import com.aldevex.fragments.FragmentNavigator;
import com.aldevex.fragments.PropertyListFragment;
import com.aldevex.search.PropertyField;
import com.aldevex.search.SortField;

/**
 * The result list's sort orders, the one chosen (kept in APP_PREFS "sortField", price high to
 * low until one is chosen) and the menu to choose one.
 */
public final class SortUtil {

    /**
     * The order here is also the menu's order and gives each item its id.
     */
    private static final SortField[] OPTIONS = {
            new SortField(PropertyField.PRICE.getName(), SortField.SortOrder.DESCENDING),
            new SortField(PropertyField.PRICE.getName(), SortField.SortOrder.ASCENDING),
            new SortField(PropertyField.BEDROOMS.getName(), SortField.SortOrder.DESCENDING),
            new SortField(PropertyField.BATHROOMS.getName(), SortField.SortOrder.DESCENDING),
            new SortField(PropertyField.SQR_FOOTAGE.getName(), SortField.SortOrder.DESCENDING),
            new SortField(PropertyField.LISTING_DATE.getName(), SortField.SortOrder.DESCENDING),
            new SortField(PropertyField.PROPERTY_STATUS.getName(), SortField.SortOrder.ASCENDING),
    };

    private static final String[] LABELS = {
            "Price (High to Low)", "Price (Low to High)", "Beds", "Baths", "Square Feet", "Newest", "Status"
    };

    private SortUtil() {
    }

    public static SortField getSortField() {
        String stored = BaseApplication.getAppPreferences().getString("sortField", null);
        for (SortField option : OPTIONS) {
            // A stored key that matches no option, or no stored key at all (null), falls through
            // to the first option.
            if (key(option).equals(stored))
                return option;
        }
        return OPTIONS[0];
    }

    public static void setSortField(SortField field) {
        BaseApplication.getAppPreferences().edit().putString("sortField", key(field)).apply();
    }

    private static String key(SortField field) {
        // Name and order together, since price appears in both orders; the low-to-high price
        // option stores its field name, a colon and ASCENDING.
        return field.getName() + ":" + field.getOrder().name();
    }

    /**
     * The sort order's name, with "Sort: " before it when full.
     */
    public static String getSortLabel(Context context, SortField field, boolean full) {
        String label = field.getName();
        for (int i = 0; i < OPTIONS.length; i++) {
            // A field that equals no entry of OPTIONS keeps its raw field name as the label.
            if (OPTIONS[i].equals(field))
                label = LABELS[i];
        }
        return full ? "Sort: " + label : label;
    }

    /**
     * The sort orders as a menu at the view; the one chosen sorts the activity's result list.
     */
    public static void showSortMenu(final Activity activity, View anchor) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        Menu menu = popupMenu.getMenu();
        SortField current = getSortField();
        for (int i = 0; i < OPTIONS.length; i++) {
            // Item id and order are the option's index, which onMenuItemClick uses to find the
            // option again; the stored order starts checked.
            menu.add(0, i, i, LABELS[i]).setChecked(OPTIONS[i].equals(current));
        }
        // One exclusive checkable group, so the items show as radio choices with one checked.
        menu.setGroupCheckable(0, true, true);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortListBy(activity, OPTIONS[item.getItemId()]);
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Sorts the activity's result list (when it shows one) by the field.
     */
    public static void sortListBy(Activity activity, SortField field) {
        // Saved first, so the order holds for later getSortField calls even when no list is shown
        // now.
        setSortField(field);
        if (activity instanceof FragmentActivity) {
            PropertyListFragment list = FragmentNavigator.findFragment(((FragmentActivity) activity).getSupportFragmentManager(),
                    PropertyListFragment.TAG);
            // A fragment that is found but not added to its activity is skipped.
            if (list != null && list.isAdded())
                list.sortBy(field);
        }
    }
}
