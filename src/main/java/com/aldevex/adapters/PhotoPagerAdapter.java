/*
 * Turns a list of photo URLs into ViewPager pages, creating one WebImage per page on demand and
 * removing it when the pager drops it. As the pager's page-change listener, it forwards drag
 * start, idle, page selection and taps to an optional PhotoPagerListener, and every selection also
 * reports the current photo count. updatePhotos swaps the whole list and makes every page rebuild.
 */
package com.aldevex.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldevex.widgets.WebImage;

import java.util.ArrayList;
import java.util.List;

/**
 * A listing's photos as pager pages; it also follows the pager's scrolling and tells the listener
 * when a swipe starts and ends, which photo is shown, and when one is tapped.
 */
public class PhotoPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    public interface PhotoPagerListener {
        void onScrollStarted(int state);

        void onPhotoClicked(View v, int position);

        void onPhotoSelected(int position, int sizeInPosition);

        void onScrollFinished(int state);
    }

    private final List<String> photoUrls = new ArrayList<>();
    private final PhotoPagerListener listener;

    public PhotoPagerAdapter(List<String> photoUrls, PhotoPagerListener listener) {
        // Copied, so later changes to the caller's list do not reach the pager until updatePhotos.
        this.photoUrls.addAll(photoUrls);
        this.listener = listener;
    }

    /**
     * Shows these photos instead, keeping the page at currentItem.
     */
    public void updatePhotos(int currentItem, List<String> urls) {
        photoUrls.clear();
        photoUrls.addAll(urls);
        notifyDataSetChanged();
        if (listener != null && !photoUrls.isEmpty()) {
            // Clamped to the new last index: on page 5 with a new list of 3 photos, it reports
            // position 2 and size 3. An empty list sends nothing.
            listener.onPhotoSelected(Math.min(currentItem, photoUrls.size() - 1), photoUrls.size());
        }
    }

    @Override
    public int getCount() {
        return photoUrls.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        WebImage image = new WebImage(container.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageUrl(photoUrls.get(position));
        if (listener != null) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPhotoClicked(v, position);
                }
            });
        }
        container.addView(image);
        // The view itself is the page key, which is why isViewFromObject compares by identity and
        // destroyItem removes that same object.
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // so new URLs replace the old images.
        return POSITION_NONE;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null) {
            listener.onPhotoSelected(position, photoUrls.size());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener == null) return;
        // SCROLL_STATE_SETTLING is not forwarded; a fling reports only dragging and then idle.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            listener.onScrollStarted(state);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            listener.onScrollFinished(state);
        }
    }
}
