/*
 * One constant, equal to the id aapt assigns R.attr.headerViewStyle.
 */
package com.aldevex;

/**
 * Theme attribute ids.
 */
public final class AttrRes {
    public static final int headerViewStyle = R.attr.headerViewStyle;
}
