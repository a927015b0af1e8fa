/*
 * A text view whose XML attributes set a font, four compound drawables and HTML handling of plain
 * strings. The constructor reads the styled attributes once. It looks up a typeface by file name
 * through FontLoader, then places the drawables by start and end according to layout direction,
 * and recycles the TypedArray after both steps. setText turns plain strings that contain a markup
 * tag into spanned HTML before display.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

import com.aldevex.Styleables;
import com.aldevex.util.FontLoader;

public class CustomFontTextView extends AppCompatTextView {

	public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
    	// Custom attributes are not applied in the layout editor preview.
		if (isInEditMode()) {
			return;
		}
		if (attrs != null) {
            TypedArray typedArray = getContext()
                    .obtainStyledAttributes(attrs, Styleables.CustomFontTextView);
            String fontFileName = typedArray.getString(Styleables.CustomFontTextView_fontName);
            // If FontLoader returns null, the typeface that the superclass set from the style or
            // theme stays in place.
            Typeface typeface = FontLoader.getTypeface(context, fontFileName);
            if (typeface != null) {
                setTypeface(typeface);
            }
            // This must run before recycle() because it reads from the same TypedArray.
            loadCompoundDrawables(context, typedArray);
            typedArray.recycle();
        }
    }

    private void loadCompoundDrawables(Context context, TypedArray typedArray) {
        Drawable drawableStart, drawableEnd, drawableTop, drawableBottom;
        // From API 21 the array inflates the drawables itself. Older versions read the resource id
        // and inflate it through AppCompatResources, which can load vector drawables there.
        if (Build.VERSION.SDK_INT >= 21) {
            drawableStart = typedArray.getDrawable(Styleables.VectorDrawableButton_drawableStartCompat);
            drawableEnd = typedArray.getDrawable(Styleables.VectorDrawableButton_drawableEndCompat);
            drawableTop = typedArray.getDrawable(Styleables.VectorDrawableButton_drawableTopCompat);
            drawableBottom = typedArray.getDrawable(Styleables.VectorDrawableButton_drawableBottomCompat);
        } else {
            int resId;
            resId = typedArray.getResourceId(Styleables.VectorDrawableButton_drawableStartCompat, -1);
            drawableStart = resId > 1 ? AppCompatResources.getDrawable(context, resId) : null;
            resId = typedArray.getResourceId(Styleables.VectorDrawableButton_drawableEndCompat, -1);
            drawableEnd = resId > 1 ? AppCompatResources.getDrawable(context, resId) : null;
            resId = typedArray.getResourceId(Styleables.VectorDrawableButton_drawableTopCompat, -1);
            drawableTop = resId > 1 ? AppCompatResources.getDrawable(context, resId) : null;
            resId = typedArray.getResourceId(Styleables.VectorDrawableButton_drawableBottomCompat, -1);
            drawableBottom = resId > 1 ? AppCompatResources.getDrawable(context, resId) : null;
        }
        // setCompoundDrawablesWithIntrinsicBounds takes left and right, not start and end, so in
        // RTL drawableStart goes to the right slot.
        int direction = ViewCompat.getLayoutDirection(this);
        boolean rtl = direction == View.LAYOUT_DIRECTION_RTL;
        setCompoundDrawablesWithIntrinsicBounds(
                rtl ? drawableEnd : drawableStart,
                drawableTop,
                rtl ? drawableStart : drawableEnd,
                drawableBottom);
    }

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// Spanned text is already styled, so it passes through unparsed. Null also goes to the
		// superclass unchanged.
		if (text == null || text instanceof Spanned) {
			super.setText(text, type);
			return;
		}
		String s = String.valueOf(text);

		// matches() needs the whole string to match, and '.' skips line breaks. So "a <b>b</b>"
		// becomes HTML, while "a < b" or any text with a newline stays plain.
		if (s.matches(".*\\<[^>]+>.*")) {
			text = Html.fromHtml(s);
		} else {
			text = s;
		}

		super.setText(text, type);
	}

}
