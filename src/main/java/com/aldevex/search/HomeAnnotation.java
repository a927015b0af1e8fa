package com.aldevex.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One listing of a search answer, as the search server describes it: its coordinate, its open
 * house dates and its other values by field name.
 */
public class HomeAnnotation implements Parcelable {

    private static final Map<String, String> FIELD_NAME_MAP;

    static {
        // The search server's JSON names and the field names they are kept under. Names that are
        // not PropertyField names are kept as extra fields.
        Map<String, String> map = new HashMap<>();
        map.put("uid", "ListingKey");
        map.put("mlsNumber", "MlsNumber");
        map.put("address", "Address");
        map.put("city", "City");
        map.put("state", "State");
        map.put("zip", "Zip");
        map.put("latitude", PropertyField.LATITUDE.getName());
        map.put("longitude", PropertyField.LONGITUDE.getName());
        map.put("price", PropertyField.PRICE.getName());
        map.put("beds", PropertyField.BEDROOMS.getName());
        map.put("baths", PropertyField.BATHROOMS.getName());
        map.put("sqft", PropertyField.SQR_FOOTAGE.getName());
        map.put("status", PropertyField.PROPERTY_STATUS.getName());
        map.put("propertyType", PropertyField.PROPERTY_TYPE.getName());
        map.put("listingDate", PropertyField.LISTING_DATE.getName());
        map.put("openHouseDates", PropertyField.OPEN_HOUSE_DATES.getName());
        map.put("brokerOpenHouseDates", PropertyField.BROKER_OPEN_HOUSE_DATES.getName());
        map.put("photos", "Photos");
        FIELD_NAME_MAP = Collections.unmodifiableMap(map);
    }

    private final Map<String, Object> fields = new LinkedHashMap<>();
    private Coordinate coordinate;
    private ArrayList<String> openHouseDates;
    private ArrayList<String> brokerOpenHouseDates;

    public HomeAnnotation() {
    }

    protected HomeAnnotation(Parcel in) {
        in.readMap(fields, HomeAnnotation.class.getClassLoader());
        if (in.readInt() != 0)
            coordinate = Coordinate.CREATOR.createFromParcel(in);
        openHouseDates = in.createStringArrayList();
        brokerOpenHouseDates = in.createStringArrayList();
    }

    public static final Creator<HomeAnnotation> CREATOR = new Creator<HomeAnnotation>() {
        @Override
        public HomeAnnotation createFromParcel(Parcel in) {
            return new HomeAnnotation(in);
        }

        @Override
        public HomeAnnotation[] newArray(int size) {
            return new HomeAnnotation[size];
        }
    };

    /**
     * From the search server's JSON names to field names.
     */
    public static Map<String, String> getFieldNameMap() {
        return FIELD_NAME_MAP;
    }

    /**
     * Keeps a value under its field name; an extra field under its own key.
     */
    public void setField(PropertyField field, String key, Object value) {
        fields.put(field == PropertyField.EXTRA_FIELD ? key : field.getName(), value);
    }

    public void setOpenHouseDates(ArrayList<String> dates) {
        openHouseDates = dates;
    }

    public void setBrokerOpenHouseDates(ArrayList<String> dates) {
        brokerOpenHouseDates = dates;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * The listing's identifier on the search server.
     */
    public String getListingKey() {
        Object key = fields.get("ListingKey");
        return key != null ? key.toString() : null;
    }

    /**
     * The street address the listing is shown under; null when the server gave none.
     */
    public String title() {
        Object address = fields.get("Address");
        return address != null ? address.toString() : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(fields);
        if (coordinate != null) {
            dest.writeInt(1);
            coordinate.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }
        dest.writeStringList(openHouseDates);
        dest.writeStringList(brokerOpenHouseDates);
    }
}
