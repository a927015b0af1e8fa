/*
 * The base type of the detail screen's widgets. It reads "title" and "locked" from an entry and
 * then calls the subclass's loadFromJson from its constructor. create picks the subclass by the
 * entry's "type". writeToParcel writes title and locked as an int. Subclasses call it first, and
 * their Parcel constructors call super(in) first, so both sides keep the same order.
 */
package com.aldevex.listingdetails.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aldevex.listingdetails.WidgetType;
import com.aldevex.search.HomeAnnotation;
import com.google.gson.JsonObject;

/**
 * A part of the listing details screen, read from one entry of the details server's "widgets"
 * ({"type", "title", "locked", and the type's own values}).
 */
public abstract class ListingDetailsWidget implements Parcelable {

    protected String title;
    /**
     * The widget's values are restricted (shown with a lock).
     */
    protected boolean locked;

    public ListingDetailsWidget(JsonObject json, HomeAnnotation annotation) {
        this.title = json.has("title") ? json.get("title").getAsString() : null;
        // A missing "locked" means not locked.
        this.locked = json.has("locked") && json.get("locked").getAsBoolean();
        // Runs before the subclass's constructor body and field initializers, so loadFromJson
        // cannot rely on subclass fields set elsewhere.
        loadFromJson(json, annotation);
    }

    protected ListingDetailsWidget(Parcel in) {
        this.title = in.readString();
        this.locked = in.readInt() != 0;
    }

    /**
     * The widget of that entry's type; null for an unknown type.
     */
    public static ListingDetailsWidget create(JsonObject json, HomeAnnotation annotation) {
        // An entry with no "type" passes null, which fromString turns into null, so create returns
        // null.
        WidgetType type = WidgetType.fromString(json.has("type") ? json.get("type").getAsString() : null);
        if (type == null) return null;
        switch (type) {
            case Header:
                return new HeaderWidget(json, annotation);
            case Details:
                return new DetailsWidget(json, annotation);
            case ButtonAction:
                return new ButtonActionWidget(json, annotation);
            case CommuteTime:
                return new CommuteTimeWidget(json, annotation);
            default:
                return null;
        }
    }

    public abstract WidgetType getType();

    public abstract void loadFromJson(JsonObject json, HomeAnnotation annotation);

    public abstract View createView(LayoutInflater inflater);

    public abstract boolean hasContent();

    public String getTitle() {
        return title;
    }

    /**
     * Shows the title, or hides the view when there is none.
     */
    protected void bindTitle(TextView titleView) {
        // A null view is ignored.
        if (titleView == null) return;
        // An empty title hides the view just as a null one does.
        if (title != null && !title.isEmpty()) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // Written as an int; the Parcel constructor reads any non-zero value as true.
        dest.writeInt(locked ? 1 : 0);
    }
}
