/*
 * Sorts a list of contacts in place with one shared comparator; the list passed in must allow
 * changes.
 */
package com.aldevex.apis.contacts;

import com.aldevex.apis.IMraContact;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders MLS contacts by last name, then first name, ignoring case.
 */
public class ContactSorter {

    private static final Comparator<IMraContact> BY_NAME = new Comparator<IMraContact>() {
        @Override
        public int compare(IMraContact a, IMraContact b) {
            // Null names sort as empty, so a contact without a last name comes first; case is
            // ignored, so adams sorts before Baker.
            int byLast = String.CASE_INSENSITIVE_ORDER.compare(nonNull(a.getLastName()), nonNull(b.getLastName()));
            return byLast != 0 ? byLast : String.CASE_INSENSITIVE_ORDER.compare(nonNull(a.getFirstName()), nonNull(b.getFirstName()));
        }
    };

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public static void sort(List<IMraContact> contacts) {
        // Collections.sort is stable, so contacts with equal names keep their earlier order.
        Collections.sort(contacts, BY_NAME);
    }
}
