/*
 * Event that carries either a home annotation with an optional list position or a filter criteria.
 * Its Type tells receivers which payload applies.
 */
package com.aldevex.events;

import com.aldevex.FilterCriteria;
import com.aldevex.search.HomeAnnotation;

public class AnnotationEvent {

    private HomeAnnotation annotation;
    private FilterCriteria criteria;
    private Type type;
    private int position;

    /**
     * Position -1 marks an event that has no list position.
     */
    public AnnotationEvent(Type type, HomeAnnotation annotation) {
        this(type, annotation, -1);
    }

    public HomeAnnotation getAnnotation() {
        return annotation;
    }

    public int getPosition() {
        return position;
    }

    public FilterCriteria getCriteria() {
        return criteria;
    }

    public Type getType() {
        return type;
    }

    public AnnotationEvent(Type type, HomeAnnotation annotation, int position) {
        this.type = type;
        this.position = position;
        this.annotation = annotation;
    }

    public enum Type {
        DeepLink, @Deprecated ListingIds, SavedSearch, MortgageCalculator, UpdateMarker, Selected, SelectedFavorite
    }

    @Deprecated
    public AnnotationEvent(FilterCriteria criteria) {
        this(Type.ListingIds, criteria);
    }

    /**
     * Leaves the annotation null and the position 0; the deprecated constructor above routes here
     * with Type.ListingIds.
     */
    public AnnotationEvent(Type type, FilterCriteria criteria) {
        this.criteria = criteria;
        this.type = type;
    }
}
