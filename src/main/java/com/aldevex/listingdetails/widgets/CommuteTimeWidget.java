/*
 * Shows one row per saved commute destination, with drive, transit, walk and bike times from the
 * listing's coordinate. loadFromJson takes the origin from the annotation and asks the shared
 * CommuteManager to load saved commute times. createView then inflates the layout, makes the edit
 * button post a WidgetActionEvent on the event bus, and calls populateRows. Each row starts with
 * grey loading text in all four mode columns. When an origin is known, the row requests times from
 * CommuteManager, and the callback fills in and tints the matching column, while detaching the row
 * cancels the pending request. The Parcel constructor restores only base widget state and sets no
 * origin itself.
 */
package com.aldevex.listingdetails.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.gson.JsonObject;
import com.aldevex.BaseApplication;
import com.aldevex.ColorResources;
import com.aldevex.DimenRes;
import com.aldevex.DrawableResources;
import com.aldevex.FontResources;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.commute.constants.CommuteType;
import com.aldevex.commute.models.CommuteTime;
import com.aldevex.commute.CommuteCallback;
import com.aldevex.commutes.CommuteManager;
import com.aldevex.commutes.CommuteStyles;
import com.aldevex.commutes.request.CommuteRequest;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.events.WidgetActionEvent;
import com.aldevex.search.Coordinate;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.tasks.TaskUtils;

import java.util.List;
import java.util.Locale;

/**
 * Model widget for displaying commute times for a home
 */
public class CommuteTimeWidget extends ListingDetailsWidget {

    /**
     * Listing coordinate used as the start point of each commute request; while it is null, rows
     * are built but request no times and keep their loading text.
     */
    Coordinate origin;

    public CommuteTimeWidget(JsonObject json, HomeAnnotation annotation) {
        super(json, annotation);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        ViewGroup root = (ViewGroup) inflater.inflate(LayoutResources.view_detail_widget_commute_time, null, false);
        View editButton = root.findViewById(IdResources.btn_edit);
        // The null check lets the layout leave out the edit button without breaking view creation.
        if (editButton != null) {
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationEventBus.post(new WidgetActionEvent(WidgetType.CommuteTime));
                }
            });
        }
        populateRows(root);
        return root;
    }

    /**
     * Rebuilds the rows from CommuteManager's current list, so it can be called again on an
     * existing view to refresh it. Old rows are removed in both branches, so repeated calls never
     * stack duplicates. A null or empty list shows the no-addresses container and hides the rows.
     * Otherwise the container is hidden and each non-null entry gets a row, while null entries are
     * skipped.
     */
    public void populateRows(View parent) {
        List<CommuteTime> commuteTimes = CommuteManager.getInstance().getCommuteTimes();
        if (commuteTimes == null || commuteTimes.size() <= 0) {
            parent.findViewById(IdResources.no_addresses_container).setVisibility(View.VISIBLE);
            ViewGroup rows = (ViewGroup) parent.findViewById(IdResources.row_container);
            rows.removeAllViews();
            rows.setVisibility(View.GONE);
        } else {
            parent.findViewById(IdResources.no_addresses_container).setVisibility(View.GONE);
            ViewGroup rows = (ViewGroup) parent.findViewById(IdResources.row_container);
            rows.removeAllViews();
            rows.setVisibility(View.VISIBLE);
            for (int i = 0; i < commuteTimes.size(); i++) {
                CommuteTime commuteTime = commuteTimes.get(i);
                if (commuteTime != null) {
                    rows.addView(createRow(parent.getContext(), commuteTime));
                }
            }
        }
    }

    /**
     * Builds one horizontal row: a flexible column with the label above the name, then four
     * fixed-width mode columns. Sizes are read as pixel offsets and applied with COMPLEX_UNIT_PX,
     * so they are not scaled by density a second time.
     */
    private View createRow(Context c, CommuteTime ct) {
        int padding = c.getResources().getDimensionPixelOffset(DimenRes.small_padding);
        int labelTextSize = c.getResources().getDimensionPixelOffset(DimenRes.normal_text_size);
        int nameTextSize = c.getResources().getDimensionPixelOffset(DimenRes.small_text_size);
        int smallTextSize = c.getResources().getDimensionPixelOffset(DimenRes.x_small_text_size);
        LinearLayout container = new LinearLayout(c);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setBackgroundResource(DrawableResources.default_background_stroke_bottom);
        container.setPadding(0, padding, 0, padding);
        container.setOrientation(LinearLayout.HORIZONTAL);

        // Zero width with weight 1 lets the label column take whatever width the four fixed mode
        // columns leave over.
        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        columnParams.rightMargin = padding;
        columnParams.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout labelContainer = new LinearLayout(c);
        labelContainer.setLayoutParams(columnParams);
        labelContainer.setGravity(Gravity.CENTER_VERTICAL);
        labelContainer.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView label = new TextView(c);
        label.setLayoutParams(labelParams);
        // One line with an end ellipsis keeps a long label or name from making the row taller.
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setMaxLines(1);
        label.setText(ct.getLabel());
        label.setTextColor(ContextCompat.getColor(c, ColorResources.default_text_color));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        label.setTypeface(ResourcesCompat.getFont(c, FontResources.avenir_roman));

        TextView name = new TextView(c);
        name.setLayoutParams(labelParams);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setMaxLines(1);
        name.setText(ct.getName());
        name.setTextColor(ContextCompat.getColor(c, ColorResources.default_text_light_color));
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
        name.setTypeface(ResourcesCompat.getFont(c, FontResources.avenir_roman));

        labelContainer.addView(label);
        labelContainer.addView(name);

        int columnWidth = c.getResources().getDimensionPixelOffset(DimenRes.details_commute_icon_view_width);
        LinearLayout.LayoutParams columnParams2 = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Half of small_padding on every side. With a padding of 8px, each mode column gets 4px
        // margins. The same params object is passed for all four columns.
        columnParams2.leftMargin = padding / 2;
        columnParams2.topMargin = padding / 2;
        columnParams2.rightMargin = padding / 2;
        columnParams2.bottomMargin = padding / 2;
        columnParams2.gravity = Gravity.CENTER;

        // Grey is used while a time is loading; when a result arrives, the row's commute color
        // replaces it for that column.
        int grayCommuteColor = Color.parseColor("#999999");
        // Final so the anonymous callback below can capture it, together with the four column
        // views.
        final int commuteColor = CommuteStyles.getColor(c, ct.getColorId());
        final TextView drive = new TextView(c);
        drive.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(c, DrawableResources.icv_details_commute_car), null, null);
        drive.setCompoundDrawablePadding(padding / 2);
        drive.setGravity(Gravity.CENTER);
        drive.setText(StringResources2.details_commute_time_loading);
        drive.setTextColor(grayCommuteColor);
        drive.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        drive.setTypeface(ResourcesCompat.getFont(c, FontResources.avenir_roman));

        final TextView transit = new TextView(c);
        transit.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(c, DrawableResources.icv_details_commute_bus), null, null);
        transit.setCompoundDrawablePadding(padding / 2);
        transit.setGravity(Gravity.CENTER);
        transit.setText(StringResources2.details_commute_time_loading);
        transit.setTextColor(grayCommuteColor);
        transit.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        transit.setTypeface(ResourcesCompat.getFont(c, FontResources.avenir_roman));

        final TextView walk = new TextView(c);
        walk.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(c, DrawableResources.icv_details_commute_walk), null, null);
        walk.setCompoundDrawablePadding(padding / 2);
        walk.setGravity(Gravity.CENTER);
        walk.setText(StringResources2.details_commute_time_loading);
        walk.setTextColor(grayCommuteColor);
        walk.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        walk.setTypeface(ResourcesCompat.getFont(c, FontResources.avenir_roman));

        final TextView bike = new TextView(c);
        bike.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(c, DrawableResources.icv_details_commute_bike), null, null);
        bike.setCompoundDrawablePadding(padding / 2);
        bike.setGravity(Gravity.CENTER);
        bike.setText(StringResources2.details_commute_time_loading);
        bike.setTextColor(grayCommuteColor);
        bike.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        bike.setTypeface(ResourcesCompat.getFont(c, FontResources.avenir_roman));

        container.addView(labelContainer);
        container.addView(drive, columnParams2);
        container.addView(transit, columnParams2);
        container.addView(walk, columnParams2);
        container.addView(bike, columnParams2);

        // Assigned only when an origin exists; the detach listener captures it so it can cancel
        // this row's request.
        final CommuteRequest handle;
        if (origin != null) {
            handle = CommuteManager.getInstance().requestCommuteTime(ct, origin, new CommuteCallback() {
                @Override
                public void onCommuteTime(int i, CommuteType t) {
                    TextView v = null;
                    switch (t) {
                        case DRIVE:
                            v = drive;
                            break;
                        case TRANSIT:
                            v = transit;
                            break;
                        case WALK:
                            v = walk;
                            break;
                        case BIKE:
                            v = bike;
                            break;
                    }
                    // A value of 60 or more shows the hour-plus text, and 0 to 59 is formatted
                    // into details_commute_time_duration_text, so 45 puts 45 into that template. A
                    // negative value keeps the loading text but still gets the color below.
                    if (i >= 60) {
                        v.setText(StringResources2.details_commute_time_hour_plus);
                    } else if (i >= 0) {
                        Resources r = BaseApplication.getAppResources();
                        String duration = r.getString(StringResources2.details_commute_time_duration_text);
                        v.setText(String.format(Locale.getDefault(), duration, i));
                    }
                    v.setTextColor(commuteColor);
                    // TextView gained setCompoundDrawableTintList in API 23. Older devices instead
                    // get a SRC_IN color filter on the top icon, the only compound drawable set
                    // here.
                    if (android.os.Build.VERSION.SDK_INT < 23) {
                        Drawable top = v.getCompoundDrawables()[1];
                        if (top != null) {
                            top.setColorFilter(commuteColor, PorterDuff.Mode.SRC_IN);
                        }
                    } else {
                        // An empty state array matches every state, so the tint is the same color
                        // whatever state the view is in.
                        ColorStateList csl = new ColorStateList(new int[][]{new int[]{}}, new int[]{commuteColor});
                        v.setCompoundDrawableTintList(csl);
                    }
                }

                @Override
                public void onFailure() {
                    //do nothing
                }
            });
            // Ties the request to the row: it is cancelled when the row leaves the window, and
            // nothing restarts it if the row is attached again.
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    TaskUtils.cancel(handle, true);
                }
            });
        }


        return container;
    }

    @Override
    public WidgetType getType() {
        return WidgetType.CommuteTime;
    }

    /**
     * Records the origin from the annotation and starts loading saved commute times in the shared
     * manager; this widget reads nothing from the JSON.
     */
    @Override
    public void loadFromJson(JsonObject json, HomeAnnotation annotation) {
        origin = annotation.getCoordinate();
        CommuteManager.getInstance().loadCommuteTimes();
        //no json data to parse in this type of widget
    }

    /* Parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always true, so the widget shows even with no saved addresses, in which case populateRows
     * shows the no-addresses container.
     */
    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Only base state is read here, matching writeToParcel, which writes only base state.
     */
    protected CommuteTimeWidget(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<CommuteTimeWidget>() {
        @Override
        public CommuteTimeWidget createFromParcel(Parcel source) {
            return new CommuteTimeWidget(source);
        }

        @Override
        public CommuteTimeWidget[] newArray(int size) {
            return new CommuteTimeWidget[size];
        }
    };
}
