// Stands in for IndefinitePagerIndicator (com.rbrooks.indefinitepagerindicator), which the
// registry does not serve. Only what the app's code uses: a row of dots, the current page's dot
// filled, following the ViewPager2 it is attached to.
package com.rbrooks.indefinitepagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class IndefinitePagerIndicator extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private ViewPager2 pager;
  private int selected;

  public IndefinitePagerIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void attachToViewPager2(ViewPager2 viewPager) {
    pager = viewPager;
    selected = viewPager.getCurrentItem();
    viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageSelected(int position) {
        selected = position;
        invalidate();
      }
    });
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    RecyclerView.Adapter<?> adapter = pager == null ? null : pager.getAdapter();
    int count = adapter == null ? 0 : adapter.getItemCount();
    float radius = getHeight() / 4f;
    float step = radius * 3;
    float start = (getWidth() - step * (count - 1)) / 2f;
    for (int i = 0; i < count; i++) {
      paint.setColor(i == selected ? Color.WHITE : Color.GRAY);
      canvas.drawCircle(start + i * step, getHeight() / 2f, radius, paint);
    }
  }
}
