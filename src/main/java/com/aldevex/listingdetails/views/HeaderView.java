/*
 * Shows the photo pager, price, address, labels, price-change badge and drive time at the top of a
 * listing's details, and fades its text overlay out while photos are swiped. A caller first passes
 * the page counter and annotation to setupPhotos, which creates the pager adapter with only the
 * primary photo. bindWidget then swaps in the full photo list and fills in the rest, while
 * bindPriceAndAddress and setTitleView can be called on their own. hide and show share the
 * timestamp fields below to cancel or delay each other's fades, and the pager listener calls them
 * as a scroll starts and ends.
 */
package com.aldevex.listingdetails.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.ViewPager;

import com.aldevex.AttrRes;
import com.aldevex.BaseApplication;
import com.aldevex.ColorResources;
import com.aldevex.DimenRes;
import com.aldevex.DrawableResources;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.activities.ListingDetailsPhotosActivity;
import com.aldevex.adapters.PhotoPagerAdapter;
import com.aldevex.analytics.AnalyticsEventFactory;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.commute.CommuteCallback;
import com.aldevex.commutes.CommuteManager;
import com.aldevex.commute.constants.CommuteType;
import com.aldevex.commute.models.CommuteTime;
import com.aldevex.exceptions.PermissionDeniedException;
import com.aldevex.listingdetails.widgets.HeaderWidget;
import com.aldevex.search.Coordinate;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.tasks.TaskUtils;
import com.aldevex.util.ListingUtils;
import com.aldevex.util.LocationProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HeaderView extends FrameLayout
{
    /**
     * Supplied from outside through setTitleView and faded along with the header's own views;
     * until then it is null, which the fade loops skip.
     */
    private View titleView;
    /**
     * Set by setupPhotos; updatePageCounter writes to it without a null check, so it has to be set
     * before any page counter update.
     */
    private TextView pageCounterView;
    /**
     * Created in setupPhotos and reused by bindWidget to replace the photo list, so bindWidget
     * relies on setupPhotos having run whenever the pager exists.
     */
    PhotoPagerAdapter photoAdapter;
    /**
     * True between hide and show; the pager listener checks it so a scroll start hides only once
     * and a scroll end shows only after a hide.
     */
    protected boolean hidden;
    /**
     * Set by hide to 300 ms past the hide. While it is above zero, further fade-outs are skipped,
     * and a pending fade-in that fires before it passes does nothing. The fade-in resets it to
     * zero once it runs.
     */
    protected long showBlockedUntil;
    /**
     * End time of the latest 300 ms fade-in; fadeOutViews uses it to start a fade-out from the
     * alpha that fade-in has reached.
     */
    protected long fadeOutUntil;
    /**
     * Pushed 2 s forward by each show call, so only the last of several quick calls reaches its
     * fade-in.
     */
    protected long hideDelayUntil;

    public HeaderView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, AttrRes.headerViewStyle);
    }

    public HeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * Rebuilds the labels row. Removing the old children first keeps repeated binds from stacking.
     * Each pair becomes a vertical group, with its first string in large dark text above its
     * second in small light text.
     */
    private void populateLabels(List<Pair<String,String>> labelsList)
    {
        LinearLayout labelsContainer = (LinearLayout) findViewById(IdResources.labels_container);

        if(labelsContainer != null)
        {
            labelsContainer.removeAllViews();

            int smallPadding = getResources().getDimensionPixelSize(DimenRes.small_padding);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentParams.gravity = Gravity.CENTER;

            // Fewer than three labels get wider cells. With a small padding of 8 px, two labels
            // each get a minimum width of 8 × 12 × 1.5 = 144 px, while three or more get 96 px.
            float minimumWidthMultiplier = (labelsList.size() < 3) ? 1.5f : 1f;

            for(Pair<String, String> label : labelsList)
            {
                LinearLayout labelViewGroup = new LinearLayout(getContext());
                labelViewGroup.setMinimumWidth((int) (smallPadding * 12 * minimumWidthMultiplier));
                labelViewGroup.setPadding(smallPadding, 0, smallPadding, 0);
                labelViewGroup.setOrientation(LinearLayout.VERTICAL);
                labelViewGroup.setLayoutParams(contentParams);

                TextView labelTextView = new TextView(getContext());
                labelTextView.setLayoutParams(contentParams);
                labelTextView.setText(label.first);
                labelTextView.setTextColor(ContextCompat.getColor(getContext(), ColorResources.default_text));
                labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenRes.large_text_size));
                labelViewGroup.addView(labelTextView);

                TextView valueTextView = new TextView(getContext());
                valueTextView.setLayoutParams(contentParams);
                valueTextView.setText(label.second);
                valueTextView.setTextColor(ContextCompat.getColor(getContext(), ColorResources.default_text_light));
                valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenRes.x_small_text_size));
                labelViewGroup.addView(valueTextView);

                labelsContainer.addView(labelViewGroup);
            }
        }
    }

    private void fadeOutViews(View... views)
    {
        // A hide is already in effect and no fade-in has run since, so the views are left as they
        // are.
        if(showBlockedUntil > 0)
        {
            return;
        }

        // Seconds left in the latest fade-in; this is negative once that fade-in has ended or when
        // none has run.
        float timeRemaining = (fadeOutUntil - System.currentTimeMillis()) / 1000f;
        // Used as the starting alpha. If hide comes 100 ms into a fade-in, 0.2 s remain, so the
        // fade-out starts at 0.8 and lasts 240 ms; after the fade-in has ended it starts at 1 and
        // lasts 300 ms.
        float elapsedPercent = 1f - ((timeRemaining < 0)?(0):(timeRemaining));

        for(View view : views)
        {
            if(view != null)
            {
                // Drops a running fade-in so the new animation replaces it.
                view.clearAnimation();

                AlphaAnimation anim = new AlphaAnimation(elapsedPercent, 0f);
                anim.setDuration((long) (300f * elapsedPercent));
                // Keeps the final alpha after the animation ends, since a view animation does not
                // change the view's own alpha property.
                anim.setFillAfter(true);
                view.startAnimation(anim);
            }
        }
    }

    private void inflateLayout(Context context)
    {
        inflate(context, LayoutResources.view_detail_widget_header, this);
    }

    /**
     * Makes the address line open driving directions, either through a click on the wrapper or
     * through a confirmed single tap on the address text.
     */
    private void setupAddressTouchHandling(final HomeAnnotation annotation)
    {
        final View addressLine = findViewById(IdResources.header_address_line_wrapper);
        if(addressLine != null)
        {
            final View parent = (View) addressLine.getParent();
            // Posted so the hit rectangle is read after the parent has laid out the line; read
            // straight away, it could still be empty.
            parent.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Rect addressRect = new Rect();
                    addressLine.getHitRect(addressRect);

                    /*
                     * Ensure that the rect is big enough to touch
                     */
                    float adjustSize = getResources().getDimensionPixelSize(DimenRes.details_address_touch_adjustment_size);
                    // The compound assignment truncates the float size back into the int rect
                    // fields. Only top and bottom grow, so the touch area gets taller but not
                    // wider.
                    addressRect.top -= adjustSize;
                    addressRect.bottom += adjustSize;

                    // The delegate on the parent forwards touches inside the enlarged rectangle to
                    // the wrapper, whose click listener below handles them.
                    parent.setTouchDelegate(new TouchDelegate(addressRect, addressLine));
                }
            });

            addressLine.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openDirections(annotation);
                }
            });

            // Waits for onSingleTapConfirmed so that a double tap does not open directions.
            final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e)
                {
                    openDirections(annotation);
                    return true;
                }
            });

            View addressView = findViewById(IdResources.header_address);
            if(addressView != null)
            {
                addressView.setOnTouchListener(new OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        return gestureDetector.onTouchEvent(event);
                    }
                });
            }
        }
    }

    /**
     * Returns the last known location from a provider built on the application instance, or null
     * when location permission is denied; callers skip the travel time on null.
     */
    @Nullable
    private Location getCurrentLocation()
    {
        LocationProvider provider = new LocationProvider(BaseApplication.requireInstance());

        try
        {
            return provider.getLastKnownLocation();
        }
        catch (PermissionDeniedException e)
        {
            return null;
        }
    }

    /**
     * Starts the directions activity built from the annotation, then logs the event against the
     * same annotation.
     */
    private void openDirections(HomeAnnotation annotation)
    {
        Intent directionsIntent = ListingUtils.getDirectionsIntent(getContext(), annotation);
        getContext().startActivity(directionsIntent);

        HsAnalytics.logEvent("ldp", "open directions", "from ldp", null, null, annotation);
    }

    /**
     * Fades the views back in after a 2 s delay, with debouncing. For calls at 0 and 500 ms the
     * deadline becomes 2500 ms, so the first runnable, firing at 2000 ms, sees the deadline still
     * ahead and returns; only the second fades in.
     */
    private void fadeInViews(final View... views)
    {
        hideDelayUntil = System.currentTimeMillis() + 2000;

        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // A hide within the last 300 ms wins over this fade-in.
                if(showBlockedUntil > System.currentTimeMillis())
                {
                    return;
                }

                if(hideDelayUntil > System.currentTimeMillis())
                {
                    return;
                }

                // Recorded so that a hide during the next 300 ms starts from the partly faded-in
                // alpha.
                fadeOutUntil = System.currentTimeMillis() + 300;

                for(View view : views)
                {
                    if(view != null)
                    {
                        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                        anim.setDuration(300);
                        anim.setFillAfter(true);
                        view.startAnimation(anim);
                    }
                }

                // Clears the hide block so the next hide fades again.
                showBlockedUntil = 0L;
            }
        }, 2000);
    }

    /**
     * Requests a driving time from the current location to the listing and writes it into the text
     * view; the request is cancelled when that view leaves the window.
     */
    private void loadTravelTime(final TextView travelTimeView, final Coordinate coord, Location currentLocation)
    {
        CommuteTime commuteTime = new CommuteTime();
        commuteTime.setType(CommuteType.DRIVE);
        commuteTime.setLatitude(currentLocation.getLatitude());
        commuteTime.setLongitude(currentLocation.getLongitude());

        final AsyncTask task = CommuteManager.getInstance().fetchCommuteTime(commuteTime, coord, new CommuteCallback()
        {
            @Override
            public void onCommuteTime(int seconds, CommuteType type)
            {
                // Zero or negative seconds leave the text unchanged.
                if(seconds > 0)
                {
                    String template = getResources().getString(StringResources2.details_header_travel_time_text);
                    // The raw second count is formatted into the string resource.
                    travelTimeView.setText(String.format(template, seconds));
                }
            }

            @Override
            public void onFailure()
            {
                // Looks the travel time view up again by id instead of using the parameter, then
                // clears its text.
                TextView travelTimeView = (TextView) findViewById(IdResources.header_travel_time);
                if(travelTimeView != null)
                {
                    travelTimeView.setText("");
                }
            }
        });

        // A listener is added on every call, so each bind attaches one more detach handler, each
        // cancelling its own task.
        travelTimeView.addOnAttachStateChangeListener(new OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View v)
            {
            }

            @Override
            public void onViewDetachedFromWindow(View v)
            {
                TaskUtils.cancel(task, true);
            }
        });
    }

    /**
     * Fades the overlay views out and then blocks fade-outs for 300 ms. The fade has to run before
     * the block is set, because fadeOutViews returns early whenever the block is set.
     */
    public void hide()
    {
        fadeOutViews(findViewById(IdResources.header_address),
                findViewById(IdResources.header_price_wrapper),
                findViewById(IdResources.top_black_gradient),
                titleView);

        showBlockedUntil = System.currentTimeMillis() + 300L;
        hidden = true;
    }

    public void setupPhotos(TextView pageCounter, final HomeAnnotation annotation)
    {
        // A null counter returns before anything is set, which leaves the pager without an
        // adapter.
        if(pageCounter == null)
        {
            return;
        }

        pageCounterView = pageCounter;

        ViewPager headerImage = (ViewPager) findViewById(IdResources.header_image);
        if(headerImage != null)
        {
            final int photoCount = annotation.getPhotoCount();

            List<String> photoUrls = new ArrayList<>();
            // Only the primary photo to start with; bindWidget later passes the full list.
            photoUrls.add(annotation.getPrimaryPhotoUrl());

            // When no photos are reported, the adapter gets a null listener, so scrolls neither
            // hide nor show the overlay and taps open no photo viewer.
            final PhotoPagerAdapter.PhotoPagerListener listener = (photoCount > 0)?(new PhotoPagerAdapter.PhotoPagerListener()
            {
                @Override
                public void onScrollStarted(int state)
                {
                    if (!HeaderView.this.hidden)
                    {
                        HeaderView.this.hide();
                    }
                }

                @Override
                public void onPhotoClicked(View v, int position)
                {
                    Intent photoViewIntent = new Intent(getContext(), ListingDetailsPhotosActivity.class);
                    photoViewIntent.putExtra("com.aldevex.ANNOTATION", annotation);
                    getContext().startActivity(photoViewIntent);

                    HsAnalytics.logEvent("ldp", "open photo viewer", null, null, null, annotation);
                    HsAnalytics.track(AnalyticsEventFactory.create("Connect Listing Photos Opened"));
                }

                @Override
                public void onPhotoSelected(int position, int sizeInPosition)
                {
                    // Shifts the position by one so the first page reads 1.
                    updatePageCounter(position + 1, sizeInPosition);
                }

                @Override
                public void onScrollFinished(int state)
                {
                    if (HeaderView.this.hidden)
                    {
                        HeaderView.this.show();
                    }
                }
            }):(null);

            // The adapter, created with the listener above, is registered for page changes as well
            // as set as the pager's adapter.
            headerImage.addOnPageChangeListener(photoAdapter = new PhotoPagerAdapter(photoUrls, listener));
            headerImage.setAdapter(photoAdapter);

            if(photoCount > 0)
            {
                // For example, 12 photos show 1/12 before any swipe.
                updatePageCounter(1, photoCount);
            }
            else
            {
                // INVISIBLE rather than GONE keeps the counter's space in the layout.
                pageCounter.setVisibility(INVISIBLE);
            }
        }
    }

    public void bindPriceAndAddress(HomeAnnotation annotation)
    {
        TextView priceView = (TextView) findViewById(IdResources.header_price);
        if(priceView != null)
        {
            priceView.setText(annotation.getPriceText());
        }

        TextView addressView = (TextView) findViewById(IdResources.header_address);
        if(addressView != null)
        {
            addressView.setText(annotation.getAddressText());
        }
    }

    public void show()
    {
        fadeInViews(findViewById(IdResources.header_address),
                findViewById(IdResources.header_price_wrapper),
                findViewById(IdResources.top_black_gradient),
                titleView);

        hidden = false;
    }

    protected void updatePageCounter(int selectedPosition, int pageCount)
    {
        // Formats with the default locale, so the digits follow the device's locale.
        String pageCounterText = String.format(Locale.getDefault(), "%s/%s", selectedPosition, pageCount);
        pageCounterView.setText(pageCounterText);
    }

    /**
     * Fills the parts that need widget data: the price-change badge, the full photo list, the
     * labels and, for listings with a displayable address, the tap-for-directions handling and
     * drive time. A travel time is requested only when the view exists, the coordinate is non-null
     * and a last known location is available.
     */
    public void bindWidget(HeaderWidget widget, HomeAnnotation annotation)
    {
        TextView priceChangedView = (TextView) findViewById(IdResources.header_price_changed);
        if(priceChangedView != null)
        {
            String priceChangeText = widget.getPriceChangeText();
            // Without change text, the badge is left as the layout set it.
            if(priceChangeText != null)
            {
                Drawable bgShape = ContextCompat.getDrawable(getContext(), DrawableResources.bg_price_change);
                // SRC_IN tints the badge shape with a fixed packed ARGB color while keeping its
                // outline.
                bgShape.setColorFilter(new PorterDuffColorFilter(-1754827, PorterDuff.Mode.SRC_IN));
                priceChangedView.setBackground(bgShape);

                priceChangedView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), DrawableResources.icv_arrow_down_white), null, null, null);

                priceChangedView.setText(priceChangeText);
                priceChangedView.setVisibility(VISIBLE);
            }
        }

        ViewPager viewPager = (ViewPager) findViewById(IdResources.header_image);
        if(viewPager != null)
        {
            // Keeps the current page while replacing the list; photoAdapter must already exist
            // from setupPhotos.
            photoAdapter.updatePhotos(viewPager.getCurrentItem(), annotation.getPhotoUrls("l"));
        }

        populateLabels(widget.getLabels());

        if(annotation.hasDisplayableAddress())
        {
            setupAddressTouchHandling(annotation);

            TextView travelTimeView = (TextView) findViewById(IdResources.header_travel_time);
            if(travelTimeView != null)
            {
                if(annotation.getCoordinate() != null)
                {
                    Location currentLocation = getCurrentLocation();
                    if(currentLocation != null)
                    {
                        loadTravelTime(travelTimeView, annotation.getCoordinate(), currentLocation);
                    }
                }
            }
        }
    }

    /**
     * Must be set before hide or show for the title to fade together with the header.
     */
    public void setTitleView(View view)
    {
        titleView = view;
    }
}
