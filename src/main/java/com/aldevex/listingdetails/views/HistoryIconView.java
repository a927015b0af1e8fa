/*
 * Draws one timeline marker for a history row: a vertical connector through the view's center with
 * a filled dot on top, where the dot type decides which part of the connector is drawn.
 */
package com.aldevex.listingdetails.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.aldevex.DimenRes;
import com.aldevex.listingdetails.models.HistoryRowData;

public class HistoryIconView extends View
{
    private Paint circlePaint;
    private Paint linePaint;
    private int padding;
    private HistoryRowData.DotType dotType;

    public HistoryIconView(Context context, HistoryRowData.DotType dotType, int color)
    {
        super(context);
        init(dotType, color);
    }

    private void init(HistoryRowData.DotType _dotType, int _color)
    {
        dotType = _dotType;
        padding = getResources().getDimensionPixelOffset(DimenRes.large_padding);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(_color);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The connector uses a fixed packed ARGB color, and its stroke width is 2 dp converted to
        // pixels through the display density.
        linePaint.setColor(-2039584);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2.0f);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        final int halfWidth = getWidth() / 2;
        final int halfHeight = getHeight() / 2;

        // Start draws the upper half, End the lower half and Both the full height; any other value
        // draws only the dot.
        switch(dotType)
        {
            case Start:
                canvas.drawLine(halfWidth, 0, halfWidth, halfHeight, linePaint);
                break;

            case Both:
                canvas.drawLine(halfWidth, 0, halfWidth, getHeight(), linePaint);
                break;

            case End:
                canvas.drawLine(halfWidth, halfHeight, halfWidth, getHeight(), linePaint);
                break;
        }

        // For example, a view measured at 48 by 60 px with 16 px padding gives (48 − 16) / 2 = 16
        // px. The dot is drawn after the line so it covers it.
        int radius = (Math.min(getMeasuredWidth(), getMeasuredHeight()) - padding) / 2;
        canvas.drawCircle(halfWidth, halfHeight, radius, circlePaint);
    }
}
