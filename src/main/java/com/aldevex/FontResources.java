/*
 * Declares four named integer constants for fonts, numbered consecutively; the class holds no
 * logic.
 */
package com.aldevex;

public final class FontResources {

    public static final int avenir_next_lt_pro_bold = 2131296256;
    public static final int avenir_roman            = 2131296257;
    public static final int default_font            = 2131296258;
    public static final int default_font_bold       = 2131296259;
}
