/*
 * Carries exactly one of a widget type or an Action, with the other left null, so it can cross to
 * another screen in a Parcel. writeToParcel writes the type's constant name, or null, and then the
 * action. The Parcel constructor reads them back in that same order and rebuilds the type with
 * valueOf.
 */
package com.aldevex.listingdetails.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.models.Action;

/**
 * A widget asks for its action screen: either a widget's own screen (the commute times) or an
 * action (a web page, a PDF, ...). ListingDetailsActionActivity shows it (extra "widgetAction").
 */
public class WidgetActionEvent implements Parcelable {

    private final WidgetType widgetType;
    private final Action action;

    public WidgetActionEvent(WidgetType widgetType) {
        this.widgetType = widgetType;
        this.action = null;
    }

    public WidgetActionEvent(Action action) {
        this.widgetType = null;
        this.action = action;
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written by constant name, so the name read back must still match a WidgetType constant
        // or valueOf throws IllegalArgumentException.
        dest.writeString(widgetType != null ? widgetType.name() : null);
        dest.writeParcelable(action, flags);
    }

    protected WidgetActionEvent(Parcel in) {
        String type = in.readString();
        this.widgetType = type != null ? WidgetType.valueOf(type) : null;
        // Action's class loader is needed for readParcelable to find Action's CREATOR.
        this.action = in.readParcelable(Action.class.getClassLoader());
    }

    public static final Creator<WidgetActionEvent> CREATOR = new Creator<WidgetActionEvent>() {
        @Override
        public WidgetActionEvent createFromParcel(Parcel source) {
            return new WidgetActionEvent(source);
        }

        @Override
        public WidgetActionEvent[] newArray(int size) {
            return new WidgetActionEvent[size];
        }
    };
}
