/*
 * Loads a remote image into the view through one Picasso instance shared by every WebImage, with
 * optional drawables for the wait and for failure. An empty URL, or a call to showLoading, cancels
 * whatever request the view had, so a late result cannot replace the drawable shown.
 * removeFromCache works on the same shared instance, so it affects every view's next load of that
 * URL.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * An image view that shows the picture at a URL (Picasso), with a drawable while it loads and one
 * when it fails or there is no URL.
 */
public class WebImage extends AppCompatImageView {

    private static Picasso picasso;

    private Drawable loadingDrawable;
    private Drawable errorDrawable;

    public WebImage(Context context) {
        super(context);
    }

    public WebImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This is synchronized so that only one Picasso is built even when first calls run at the same
     * time; it keeps the application context, so the static field never holds an Activity.
     */
    private static synchronized Picasso picasso(Context context) {
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return picasso;
    }

    public void setLoadingDrawable(Drawable drawable) {
        this.loadingDrawable = drawable;
    }

    public void setErrorDrawable(Drawable drawable) {
        this.errorDrawable = drawable;
    }

    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            picasso(getContext()).cancelRequest(this);
            // The error drawable wins, the loading drawable is the fallback, and with neither set
            // the view is cleared.
            setImageDrawable(errorDrawable != null ? errorDrawable : loadingDrawable);
            return;
        }
        RequestCreator request = picasso(getContext()).load(url);
        // Unset drawables are not passed, so the request then has no placeholder or error image.
        if (loadingDrawable != null) {
            request.placeholder(loadingDrawable);
        }
        if (errorDrawable != null) {
            request.error(errorDrawable);
        }
        request.into(this);
    }

    public void loadImage(String url) {
        setImageUrl(url);
    }

    /**
     * Drops the cached picture of the URL, so the next load fetches it again.
     */
    public static void removeFromCache(Context context, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            picasso(context).invalidate(url);
        }
    }

    /**
     * Shows the loading drawable until a picture is set.
     */
    public void showLoading() {
        picasso(getContext()).cancelRequest(this);
        setImageDrawable(loadingDrawable);
    }
}
