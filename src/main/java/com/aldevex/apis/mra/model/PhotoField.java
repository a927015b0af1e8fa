/*
 * Describes one editable photo text field read from an MLS API JSON object, with its allowed
 * values kept as code and text pairs. A Parcel holds name, length, kind, then the number of values
 * followed by each code and text, and the Parcel constructor reads them back in that order.
 */
package com.aldevex.apis.mra.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field of a listing photo (its title or description) as the MLS defines it: its name, its
 * longest length, and its kind: 0 free text, 1 one of the values only, 2 free text with the values
 * as suggestions. Values are {"code", "text"} pairs.
 */
public class PhotoField implements Parcelable {

    private final String name;
    private final int maxLength;
    private final int type;
    private final List<Pair<String, String>> values = new ArrayList<>();

    public PhotoField(JSONObject json) {
        name = json.optString("name");
        // A missing maxLength defaults to 255; a missing type is 0, free text.
        maxLength = json.optInt("maxLength", 255);
        type = json.optInt("type");
        JSONArray array = json.optJSONArray("values");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject value = array.optJSONObject(i);
            // Entries that are not objects are skipped, so values can be shorter than the JSON
            // array.
            if (value != null) {
                values.add(new Pair<>(value.optString("code"), value.optString("text")));
            }
        }
    }

    public String getName() {
        return name;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getType() {
        return type;
    }

    public List<Pair<String, String>> getValues() {
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(maxLength);
        dest.writeInt(type);
        // The count comes first so the reader knows how many pairs follow; two values write 2,
        // then code, text, code, text.
        dest.writeInt(values.size());
        for (Pair<String, String> value : values) {
            dest.writeString(value.first);
            dest.writeString(value.second);
        }
    }

    protected PhotoField(Parcel in) {
        name = in.readString();
        maxLength = in.readInt();
        type = in.readInt();
        // Counts down from the written size; a size of 0 adds nothing.
        for (int i = in.readInt(); i > 0; i--) {
            values.add(new Pair<>(in.readString(), in.readString()));
        }
    }

    public static final Creator<PhotoField> CREATOR = new Creator<PhotoField>() {
        @Override
        public PhotoField createFromParcel(Parcel in) {
            return new PhotoField(in);
        }

        @Override
        public PhotoField[] newArray(int size) {
            return new PhotoField[size];
        }
    };
}
