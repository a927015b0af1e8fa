/*
 * Two constants copied from R.dimen; wrap_content equals DimenRes.wrap_content.
 */
package com.aldevex;

/**
 * Dimension resource ids; wrap_content and match_parent mark the layout constants.
 */
public final class DimenResources {
    public static final int match_parent = R.dimen.match_parent;
    public static final int wrap_content = R.dimen.wrap_content;
}
