package com.aldevex.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.aldevex.R;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.ui.ImagePageAdapter;
import com.aldevex.ui.ImagePageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A listing's photos full screen, one page each, with "n/count" below. Started with the listing as
 * extra "com.aldevex.ANNOTATION".
 */
public class ListingDetailsPhotosActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing_details_photos);

        HomeAnnotation annotation = getIntent().getParcelableExtra(ListingDetailsActivity.EXTRA_ANNOTATION);
        if (annotation == null) {
            finish();
            return;
        }
        setTitle(annotation.title());

        final List<ImagePageItem> pages = new ArrayList<>();
        for (String url : annotation.getPhotoUrls("l")) {
            pages.add(new ImagePageItem(url, null));
        }
        final TextView counter = findViewById(R.id.page_counter);
        ViewPager2 pager = findViewById(R.id.photo_pager);
        pager.setAdapter(new ImagePageAdapter(pages));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                counter.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, pages.size()));
            }
        });
        counter.setText(pages.isEmpty() ? "" : String.format(Locale.getDefault(), "1/%d", pages.size()));
    }
}
