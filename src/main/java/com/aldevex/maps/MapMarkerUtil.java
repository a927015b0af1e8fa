/*
 * Builds marker bitmaps from code rather than resources. getDynamicMarker paints the base: a
 * rounded tag of MARKER_HEIGHT_DP with a triangle of POINTER_DP below it. Every other method
 * copies a given bitmap into a mutable one and draws on the copy, so the input is left unchanged
 * and effects can be layered, for example text and then a badge. Text and circles are centred on
 * the tag's height, not the whole bitmap, so the pointer doesn't pull them down.
 */
package com.aldevex.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.aldevex.config.AppConfig;
import com.aldevex.search.ThemeItem;
import com.aldevex.search.ThemeList;

/**
 * Draws the map's marker bitmaps: a rounded tag in the listing's colour with a pointer below,
 * the price on it (or a small dot-sized tag), cluster counts and badges.
 */
public final class MapMarkerUtil {

    public enum Badge {
        /**
         * Each badge's colour is an opaque ARGB value, drawn by addBadge.
         */
        Favorite(0xFFE91E63), OpenHouse(0xFF4CAF50), New(0xFF2196F3), PriceReduced(0xFFFF9800);

        private final int color;

        Badge(int color) {
            this.color = color;
        }
    }

    /**
     * A marker's tag, in dp (the pointer below it adds POINTER_DP).
     */
    public static final int MARKER_WIDTH_DP = 64;
    public static final int MARKER_HEIGHT_DP = 28;
    /**
     * This only sets the height of the triangle below the tag, and half of its base.
     */
    private static final int POINTER_DP = 6;

    private MapMarkerUtil() {
    }

    /**
     * The plain marker in the given colour; a selected or pressed one has a dark outline.
     */
    public static Bitmap getDynamicMarker(Resources res, int color, boolean isSelected, boolean pressed) {
        float density = res.getDisplayMetrics().density;
        int width = (int) (MARKER_WIDTH_DP * density);
        // The bitmap is tall enough for tag and pointer: at density 2 it is 128 × 68 px, of which
        // 56 px are the tag.
        int height = (int) ((MARKER_HEIGHT_DP + POINTER_DP) * density);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        float body = MARKER_HEIGHT_DP * density;
        // The tag is drawn with a corner radius of 6 dp.
        canvas.drawRoundRect(new RectF(0, 0, width, body), 6 * density, 6 * density, paint);
        android.graphics.Path pointer = new android.graphics.Path();
        // The triangle's base is 2 × POINTER_DP wide, centred under the tag, and its tip is at the
        // bitmap's bottom edge.
        pointer.moveTo(width / 2f - POINTER_DP * density, body);
        pointer.lineTo(width / 2f + POINTER_DP * density, body);
        pointer.lineTo(width / 2f, height);
        pointer.close();
        canvas.drawPath(pointer, paint);
        if (isSelected || pressed) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(Color.DKGRAY);
            // The outline is inset by 1 dp on each side. A 2 dp stroke is centred on its path, so
            // without the inset half of it would be cut off at the bitmap's edge.
            canvas.drawRoundRect(new RectF(density, density, width - density, body - density), 6 * density, 6 * density, paint);
        }
        return bitmap;
    }

    /**
     * A copy of the marker with the text centred on its tag.
     */
    public static Bitmap drawTextOnMarker(Bitmap marker, String text, int textColor, boolean isSelectedMarker,
                                          Typeface typeface, boolean small, float density) {
        // A Canvas can only draw onto a mutable bitmap, so the input is copied as mutable.
        Bitmap bitmap = marker.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        // A selected marker always gets black text, whatever textColor is; small text is 10 dp,
        // normal text 13 dp.
        Paint paint = textPaint(isSelectedMarker ? Color.BLACK : textColor, typeface, (small ? 10 : 13) * density);
        // ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs vertically. With a 56 px tag, an ascent of -12 and a descent of 3, the baseline
        // is 28 + 4.5 = 32.5.
        float baseline = MARKER_HEIGHT_DP * density / 2 - (paint.ascent() + paint.descent()) / 2;
        canvas.drawText(text, bitmap.getWidth() / 2f, baseline, paint);
        return bitmap;
    }

    /**
     * The small marker: the tag shrunk to half size, with the text in small type.
     */
    public static Bitmap drawSmallTextOnMarker(Bitmap marker, String text, int textColor, boolean isSelectedMarker,
                                               Typeface typeface, float density) {
        // The scaled size uses integer division, so odd sizes round down; a 128 × 68 marker
        // becomes 64 × 34.
        Bitmap small = Bitmap.createScaledBitmap(marker, marker.getWidth() / 2, marker.getHeight() / 2, true);
        Bitmap bitmap = small.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = textPaint(isSelectedMarker ? Color.BLACK : textColor, typeface, 8 * density);
        // The tag is half as tall after scaling, so its centre is at a quarter of
        // MARKER_HEIGHT_DP.
        float baseline = MARKER_HEIGHT_DP * density / 4 - (paint.ascent() + paint.descent()) / 2;
        canvas.drawText(text, bitmap.getWidth() / 2f, baseline, paint);
        return bitmap;
    }

    /**
     * A cluster: the marker with a white circle holding the count.
     */
    public static Bitmap drawClusterMarker(Bitmap marker, String text, Typeface typeface, boolean isSelected, float density) {
        Bitmap bitmap = marker.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        circle.setColor(isSelected ? Color.LTGRAY : Color.WHITE);
        // The circle fits in the tag with 2 dp to spare above and below: a radius of 12 dp, or 24
        // px at density 2.
        float radius = MARKER_HEIGHT_DP * density / 2 - 2 * density;
        float cx = bitmap.getWidth() / 2f;
        float cy = MARKER_HEIGHT_DP * density / 2;
        canvas.drawCircle(cx, cy, radius, circle);
        Paint paint = textPaint(Color.BLACK, typeface, 12 * density);
        // The count is centred on the circle's middle the same way as in drawTextOnMarker.
        canvas.drawText(text, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        return bitmap;
    }

    /**
     * A copy of the marker with a coloured dot at the top-left (position 0) or top-right corner.
     */
    public static Bitmap addBadge(Bitmap marker, Badge badge, int badgePosition, float density) {
        Bitmap bitmap = marker.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(badge.color);
        float radius = 4 * density;
        // Only 0 means left; every other value puts the dot at the right. The dot touches the top
        // edge and that side.
        float cx = badgePosition == 0 ? radius : bitmap.getWidth() - radius;
        canvas.drawCircle(cx, radius, radius, paint);
        return bitmap;
    }

    /**
     * The marker of a theme (by id) as the legend shows it, sized for a compound drawable.
     */
    public static Drawable getMarkerDrawable(Resources res, int themeId, boolean isSelected) {
        // A missing theme list or an unknown id falls back to a gray marker rather than failing.
        ThemeList themes = AppConfig.getInstance().getThemeList("mraPropertyThemeList");
        ThemeItem theme = themes != null ? themes.themeById(themeId) : null;
        int color = theme != null ? theme.getColor(ThemeItem.ColorType.BACKGROUND) : Color.GRAY;
        Bitmap marker = getDynamicMarker(res, color, isSelected, false);
        Drawable drawable = new BitmapDrawable(res, Bitmap.createScaledBitmap(marker, marker.getWidth() / 2, marker.getHeight() / 2, true));
        // The bounds are set here because setCompoundDrawables uses a drawable's bounds as they
        // are.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    private static Paint textPaint(int color, Typeface typeface, float size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        // A null typeface keeps the paint's default one.
        if (typeface != null)
            paint.setTypeface(typeface);
        return paint;
    }
}
