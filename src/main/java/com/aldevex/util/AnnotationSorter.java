/*
 * A single shared sorter that orders copies of listing lists by a SortField. The comparator reads
 * each listing's value through valueOf for the field's name and reverses the result when the field
 * is descending.
 */
package com.aldevex.util;

import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.PropertyField;
import com.aldevex.search.SortField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts listings by one field (price, beds, baths, square footage, listing date, status) in the
 * field's order. Listings without the value go last.
 */
public class AnnotationSorter {

    private static AnnotationSorter instance;

    public static synchronized AnnotationSorter getInstance() {
        if (instance == null)
            instance = new AnnotationSorter();
        return instance;
    }

    /**
     * A sorted copy; the list given stays as it is.
     */
    public List<HomeAnnotation> sort(List<HomeAnnotation> annotations, final SortField field) {
        List<HomeAnnotation> sorted = new ArrayList<>(annotations);
        final boolean descending = field.getOrder() == SortField.SortOrder.DESCENDING;
        Collections.sort(sorted, new Comparator<HomeAnnotation>() {
            @Override
            public int compare(HomeAnnotation lhs, HomeAnnotation rhs) {
                Comparable left = valueOf(lhs, field.getName());
                Comparable right = valueOf(rhs, field.getName());
                // Nulls are placed before the direction is applied, so they stay last either way:
                // prices 3, null, 1 sorted descending give 3, 1, null.
                if (left == null || right == null)
                    return left == right ? 0 : left == null ? 1 : -1;
                int result = left.compareTo(right);
                return descending ? -result : result;
            }
        });
        return sorted;
    }

    private static Comparable valueOf(HomeAnnotation annotation, String fieldName) {
        // The name is parsed on every comparison. An unknown name gives null for every listing, so
        // all of them compare equal and the stable sort keeps the given order.
        PropertyField field = PropertyField.fromString(fieldName);
        if (field == null)
            return null;
        switch (field) {
            case PRICE:
                return annotation.getPrice();
            case BEDROOMS:
                return NumberConverter.toDouble(annotation.getBedrooms());
            case BATHROOMS:
                return NumberConverter.toDouble(annotation.getBathrooms());
            case PROPERTY_STATUS:
                // Status is ordered by the listing's sort key, not by the status text.
                return annotation.getSortKey();
            default:
                Object value = annotation.getField(field);
                // A field value that is not Comparable is treated like a missing one and goes
                // last.
                return value instanceof Comparable ? (Comparable) value : null;
        }
    }
}
