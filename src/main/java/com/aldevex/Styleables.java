package com.aldevex;

/**
 * Attribute arrays of the app's custom views and the indices of their attributes. The compound
 * drawables a CustomFontTextView reads (VectorDrawableButton_*) are indices into its own array.
 */
public final class Styleables {
    public static final int[] CustomFontTextView = R.styleable.CustomFontTextView;
    public static final int CustomFontTextView_fontName = R.styleable.CustomFontTextView_fontName;
    public static final int[] FlowLayout = R.styleable.FlowLayout;
    public static final int[] FlowLayout_LayoutParams = R.styleable.FlowLayout_LayoutParams;
    public static final int FlowLayout_LayoutParams_layout_breakLine = R.styleable.FlowLayout_LayoutParams_layout_breakLine;
    public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing;
    public static final int FlowLayout_horizontalSpacing = R.styleable.FlowLayout_horizontalSpacing;
    public static final int FlowLayout_verticalSpacing = R.styleable.FlowLayout_verticalSpacing;
    public static final int VectorDrawableButton_drawableBottomCompat = R.styleable.CustomFontTextView_drawableBottomCompat;
    public static final int VectorDrawableButton_drawableEndCompat = R.styleable.CustomFontTextView_drawableEndCompat;
    public static final int VectorDrawableButton_drawableStartCompat = R.styleable.CustomFontTextView_drawableStartCompat;
    public static final int VectorDrawableButton_drawableTopCompat = R.styleable.CustomFontTextView_drawableTopCompat;
}
