/*
 * Pairs an action type with its value and carries out the action. For "copy", perform puts the
 * value on the clipboard and shows it in a toast. Any other type is posted on NotificationEventBus
 * as a WidgetActionEvent. writeToParcel writes type and then value, and the Parcel constructor
 * reads them in that order.
 */
package com.aldevex.listingdetails.models;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.aldevex.events.NotificationEventBus;
import com.aldevex.listingdetails.events.WidgetActionEvent;

/**
 * What a widget's button or row does: a type and its value. "copy" copies the value; every other
 * type ("url", "pdf-view", "street-view", "mortgage", ...) is posted as a WidgetActionEvent, which
 * the listing details screen opens in ListingDetailsActionActivity.
 */
public class Action implements Parcelable {

    public static final String TYPE_URL = "url";
    public static final String TYPE_COPY = "copy";

    private final String type;
    private final String value;

    /**
     * A link to open.
     */
    public Action(String url) {
        // One argument means a link: the type becomes "url".
        this(TYPE_URL, url);
    }

    public Action(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void perform(Context context) {
        if (TYPE_COPY.equals(type)) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The value serves as both the clip's label and its text.
            clipboard.setPrimaryClip(ClipData.newPlainText(value, value));
            Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
        } else {
            // The listing details screen opens it, with its listing.
            NotificationEventBus.post(new WidgetActionEvent(this));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the order the Parcel constructor reads: type, then value.
        dest.writeString(type);
        dest.writeString(value);
    }

    protected Action(Parcel in) {
        this.type = in.readString();
        this.value = in.readString();
    }

    public static final Creator<Action> CREATOR = new Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel source) {
            return new Action(source);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };
}
