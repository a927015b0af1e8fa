package com.aldevex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.aldevex.Styleables;

public class FlowLayout extends ViewGroup {

	/**
	 * Per-child settings. lineSpacing is -1 when unset, meaning the layout's horizontalSpacing is
	 * used. left and top are written by onMeasure and read by onLayout.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public int lineSpacing;
		public boolean breakLine;
		int top, left;

		public LayoutParams(int width, int height) {
			super(width, height);
			lineSpacing = -1;
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			TypedArray a = context.obtainStyledAttributes(attrs, Styleables.FlowLayout_LayoutParams);
			try {
				lineSpacing = a.getDimensionPixelSize(Styleables.FlowLayout_LayoutParams_layout_horizontalSpacing, -1);
				breakLine = a.getBoolean(Styleables.FlowLayout_LayoutParams_layout_breakLine, false);
			} finally {
				a.recycle();
			}
		}

	}

	private int horizontalSpacing;
	private int verticalSpacing;
	private Paint linePaint;

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, Styleables.FlowLayout);
		try {
			horizontalSpacing = a.getDimensionPixelSize(Styleables.FlowLayout_horizontalSpacing, 0);
			verticalSpacing = a.getDimensionPixelSize(Styleables.FlowLayout_verticalSpacing, 0);
		} finally {
			a.recycle();
		}
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(0xff0000);
		linePaint.setStrokeWidth(2);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
	    return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
	    return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
	    // Converting generic params keeps only width and height, so lineSpacing and breakLine fall
	    // back to -1 and false.
	    return new LayoutParams(p.width, p.height);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
	    // Guarantees the LayoutParams casts in measure, layout and draw succeed.
	    return p instanceof LayoutParams;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		if (lp.lineSpacing > 0) {
			float h = child.getHeight() / 2f;
			float top = child.getTop() + h - 4;
			float bottom = child.getTop() + h + 4;
			float x = child.getRight();
			canvas.drawLine(x, top, x, bottom, linePaint);
			x += lp.lineSpacing;
			canvas.drawLine(child.getRight(), child.getTop() + h, x, child.getTop() + h, linePaint);
			canvas.drawLine(x, top, x, bottom, linePaint);
		}
		if (lp.breakLine) {
			float h = child.getHeight() / 2f;
			float top = child.getTop() + h;
			float bottom= top + 6;
			float left = child.getRight();
			canvas.drawLine(left, top, left, bottom, linePaint);
			canvas.drawLine(left, bottom, left + 6, bottom, linePaint);
		}
		return result;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Place the child controls
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Relies on onMeasure having stored this child's position.
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Simply move each child to the location we determined from the measure step
			child.layout(lp.left, lp.top, lp.left + child.getMeasuredWidth(), lp.top + child.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// First, measure the controls and determine
		// their left/top position or let the control
		// wrap on the next line
		int sizeWidth, widthMode;
		// Right edge a child may reach before wrapping; the right padding is excluded.
		sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
		widthMode = MeasureSpec.getMode(widthMeasureSpec);

		int rowHeight = 0;
		int left = getPaddingLeft();
		int top = getPaddingTop();
		// Set when the previous child requested a line break after it
		boolean breakRequired = false;
		int rights = 0; // max right position of the completed rows
		int horizontalSpacing = 0;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Reset for every child so one child's lineSpacing does not carry over to the next.
			horizontalSpacing = this.horizontalSpacing;
			if (lp.lineSpacing >= 0) {
				horizontalSpacing = lp.lineSpacing;
			}
			// Wrap to left edge if too close to the right edge
			if (widthMode != 0 && (breakRequired || (left + child.getMeasuredWidth()) > sizeWidth)) {
				// Drops the trailing spacing. With left padding 10, spacing 8 and children 100 and
				// 80 wide, left reaches 206 and the row ends at 198.
				rights = Math.max(rights, left - horizontalSpacing); // keep track of the right position of the finished row
				left = getPaddingLeft();
				top += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			// breakLine forces the next child onto a new row, not this one.
			breakRequired = lp.breakLine;

			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());

			lp.left = left;
			lp.top = top;

			// Move rightwards
			left += child.getMeasuredWidth() + horizontalSpacing;

		}
		rights = Math.max(rights, left - horizontalSpacing);
		// Set the size of our control
		// using the size we determiend
		// during measurement
		rights += getPaddingRight();

		// Adds the last row's height, which no wrap has counted yet.
		top += rowHeight + getPaddingBottom();

		// resolveSize keeps the content size within an AT_MOST limit and uses the exact size under
		// EXACTLY.
		setMeasuredDimension(resolveSize(rights, widthMeasureSpec), resolveSize(top, heightMeasureSpec));
	}

}
