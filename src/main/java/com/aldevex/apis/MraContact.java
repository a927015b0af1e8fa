/*
 * Builds an MLS contact from an MLS API JSON object and carries it through a Parcel. The three
 * listing lists sit in one outer list indexed by the ordinal of IMraContact.Type, so the JSON
 * keys, the Parcel order and getObjects all rest on that enum's order. Equality and hash code use
 * only the id, so two IMraContact objects with the same id compare equal.
 */
package com.aldevex.apis;

import android.os.Parcel;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An MLS contact as the MLS API sends it: id, names, email, home / work / cell phones and, in a
 * contact's details, its carts, saved searches and auto emails.
 */
public class MraContact implements IMraContact {

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String emailAddress;
    private final String primaryPhone;
    private final String officePhone;
    private final String cellPhone;
    /**
     * Holds exactly one list per Type, in Type order, once either constructor has run.
     */
    private final List<List<MraCartInfo>> objects = new ArrayList<>();

    public MraContact(JSONObject json) {
        // optString gives an empty id, not null, when the field is absent.
        id = json.optString("id");
        firstName = text(json, "firstName");
        lastName = text(json, "lastName");
        emailAddress = text(json, "email");
        primaryPhone = text(json, "homePhone");
        officePhone = text(json, "workPhone");
        cellPhone = text(json, "cellPhone");
        // Indexed by Type ordinal: Carts reads "carts", SavedSearches "savedSearches", AutoEmails
        // "autoEmails"; reordering either side mixes the lists.
        String[] keys = {"carts", "savedSearches", "autoEmails"};
        for (Type type : Type.values()) {
            List<MraCartInfo> list = new ArrayList<>();
            JSONArray array = json.optJSONArray(keys[type.ordinal()]);
            // A missing array still adds an empty list for that type, so the outer list always has
            // three entries.
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(cartFromJson(array.optJSONObject(i)));
            }
            objects.add(list);
        }
    }

    /** The text of a field; null when it is absent or null. */
    private static String text(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so these fields become null
        // rather than the text optString would give.
        return json.isNull(key) ? null : json.optString(key);
    }

    /** A cart, saved search or auto email: {id, name, count, type: cart / savedSearch / autoEmail}. */
    public static MraCartInfo cartFromJson(JSONObject json) {
        String type = json.optString("type");
        // Any type other than savedSearch or autoEmail, a missing one included, is read as a cart;
        // a missing count is 0.
        MraCartInfo.CartType cartType = "savedSearch".equals(type) ? MraCartInfo.CartType.SavedSearch
                : "autoEmail".equals(type) ? MraCartInfo.CartType.AutoEmail : MraCartInfo.CartType.Cart;
        return new MraCartInfo(json.optString("id"), json.optString("name"), json.optInt("count"), cartType);
    }

    protected MraContact(Parcel in) {
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        emailAddress = in.readString();
        primaryPhone = in.readString();
        officePhone = in.readString();
        cellPhone = in.readString();
        // Reads the three lists in the order writeToParcel wrote them, one per Type.
        for (int i = 0; i < Type.values().length; i++) {
            objects.add(in.createTypedArrayList(MraCartInfo.CREATOR));
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        // Null names count as empty and trim drops the leftover space, so a contact with only a
        // last name shows just that name, and one with neither shows an empty string.
        return TextUtils.join(" ", new String[]{firstName == null ? "" : firstName, lastName == null ? "" : lastName}).trim();
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getEmailAddress() {
        return emailAddress;
    }

    @Override
    public String getCellPhone() {
        return cellPhone;
    }

    @Override
    public String getOfficePhone() {
        return officePhone;
    }

    @Override
    public String getPrimaryPhone() {
        return primaryPhone;
    }

    @Override
    public List<MraCartInfo> getCarts() {
        return getObjects(Type.Carts);
    }

    @Override
    public List<MraCartInfo> getObjects(Type type) {
        // The Type's ordinal picks the list, so Carts reads index 0 and AutoEmails index 2.
        return objects.get(type.ordinal());
    }

    @Override
    public boolean equals(Object o) {
        // Accepts any IMraContact implementation, not only this class; TextUtils.equals treats two
        // null ids as equal.
        return o instanceof IMraContact && TextUtils.equals(id, ((IMraContact) o).getId());
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(emailAddress);
        dest.writeString(primaryPhone);
        dest.writeString(officePhone);
        dest.writeString(cellPhone);
        // Writes the lists in Type order, matching the Parcel constructor's reads.
        for (List<MraCartInfo> list : objects) {
            dest.writeTypedList(list);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MraContact> CREATOR = new Creator<MraContact>() {
        @Override
        public MraContact createFromParcel(Parcel in) {
            return new MraContact(in);
        }

        @Override
        public MraContact[] newArray(int size) {
            return new MraContact[size];
        }
    };
}
