/*
 * Holds the header values read from a widget entry. loadFromJson is called from the superclass
 * constructor and fills the price change text and the value/label pairs. The Parcel form follows
 * the superclass's title and locked with the price text, a label count and then each pair; the
 * Parcel constructor reads them back in that order. createView returns null and hasContent is
 * always true, so whatever renders the header uses the getters.
 */
package com.aldevex.listingdetails.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.util.Pair;

import com.aldevex.listingdetails.WidgetType;
import com.aldevex.search.HomeAnnotation;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of the screen's header (HeaderView): the price change badge and the labels under
 * the price ({"value", "label"} pairs such as 4 / Beds). It has no view of its own.
 */
public class HeaderWidget extends ListingDetailsWidget {

    /**
     * No initializers here: those would run after the superclass constructor and wipe what
     * loadFromJson has just set.
     */
    String priceChangeText;
    List<Pair<String, String>> labels;

    public HeaderWidget(JsonObject json, HomeAnnotation annotation) {
        super(json, annotation);
    }

    @Override
    public WidgetType getType() {
        return WidgetType.Header;
    }

    @Override
    public void loadFromJson(JsonObject json, HomeAnnotation annotation) {
        priceChangeText = json.has("priceChange") ? json.get("priceChange").getAsString() : null;
        labels = new ArrayList<>();
        // A missing "labels" gives an empty list, never null.
        JsonArray array = json.has("labels") ? json.getAsJsonArray("labels") : new JsonArray();
        for (JsonElement element : array) {
            JsonObject label = element.getAsJsonObject();
            // Each label needs both "value" and "label"; a missing one makes get return null and
            // throws NullPointerException.
            labels.add(new Pair<>(label.get("value").getAsString(), label.get("label").getAsString()));
        }
    }

    public String getPriceChangeText() {
        return priceChangeText;
    }

    public List<Pair<String, String>> getLabels() {
        return labels;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(priceChangeText);
        // The count is written before the pairs so the Parcel constructor knows how many to read.
        dest.writeInt(labels.size());
        for (Pair<String, String> label : labels) {
            dest.writeString(label.first);
            dest.writeString(label.second);
        }
    }

    protected HeaderWidget(Parcel in) {
        super(in);
        priceChangeText = in.readString();
        labels = new ArrayList<>();
        // Counts down from the written count: a count of 3 reads three value/label pairs, value
        // first.
        for (int i = in.readInt(); i > 0; i--) {
            labels.add(new Pair<>(in.readString(), in.readString()));
        }
    }

    public static final Parcelable.Creator<HeaderWidget> CREATOR = new Parcelable.Creator<HeaderWidget>() {
        @Override
        public HeaderWidget createFromParcel(Parcel source) {
            return new HeaderWidget(source);
        }

        @Override
        public HeaderWidget[] newArray(int size) {
            return new HeaderWidget[size];
        }
    };
}
