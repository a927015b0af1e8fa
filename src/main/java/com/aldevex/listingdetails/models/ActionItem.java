/*
 * Reads a button from a Gson object in which every key is optional. A missing text or icon stays
 * null. An action is built only when the "action" object has a "type"; its "value" may be absent
 * and stays null. The icon is kept as a drawable name and resolved to an id only when getIconResId
 * is called. Text, icon and action are parceled in that order.
 */
package com.aldevex.listingdetails.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldevex.BaseApplication;
import com.google.gson.JsonObject;

/**
 * A button of a widget: its text, an optional icon (a drawable named by "icon") and its action
 * ({"type", "value"}).
 */
public class ActionItem implements Parcelable {

    private final String text;
    private final String icon;
    private final Action action;

    public ActionItem(JsonObject json) {
        this.text = json.has("text") ? json.get("text").getAsString() : null;
        this.icon = json.has("icon") ? json.get("icon").getAsString() : null;
        JsonObject actionJson = json.has("action") ? json.getAsJsonObject("action") : null;
        // A type is required: {"action": {"value": "x"}} gives a null action, while {"action":
        // {"type": "copy"}} gives a copy action with a null value.
        this.action = (actionJson != null && actionJson.has("type")) ? new Action(actionJson.get("type").getAsString(),
                actionJson.has("value") ? actionJson.get("value").getAsString() : null) : null;
    }

    public String getText() {
        return text;
    }

    /**
     * The icon's drawable; 0 for none.
     */
    public int getIconResId() {
        if (icon == null) return 0;
        BaseApplication app = BaseApplication.requireInstance();
        // getIdentifier returns 0 for a name with no drawable, so an unknown icon reads the same
        // as no icon.
        return app.getResources().getIdentifier(icon, "drawable", app.getPackageName());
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
        dest.writeString(text);
        dest.writeString(icon);
        // writeParcelable also writes a null action, which readParcelable returns as null.
        dest.writeParcelable(action, flags);
    }

    protected ActionItem(Parcel in) {
        this.text = in.readString();
        this.icon = in.readString();
        this.action = in.readParcelable(Action.class.getClassLoader());
    }

    public static final Creator<ActionItem> CREATOR = new Creator<ActionItem>() {
        @Override
        public ActionItem createFromParcel(Parcel source) {
            return new ActionItem(source);
        }

        @Override
        public ActionItem[] newArray(int size) {
            return new ActionItem[size];
        }
    };
}
