/*
 * Holds one search result, or a cluster of them, as a map from field names to raw values, plus a
 * coordinate, two lists of open house dates and child annotations. Values come in through setField
 * and the setters, with getFieldNameMap turning the server's JSON names into field names. The
 * getters read that map on every call, convert numbers and text, and fall back to defaults when a
 * value is missing. Marker colours and badges also draw on AppConfig settings. Identity rests on
 * the listing key, and the whole object, children included, is written to a Parcel.
 */
package com.aldevex.search;

import android.graphics.Color;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.aldevex.config.AppConfig;

/**
 * One listing of a search answer, as the search server describes it: its coordinate, its open
 * house dates and its other values by field name.
 */
public class HomeAnnotation implements Parcelable {

    /**
     * The map is unmodifiable once the static block has run, so callers of getFieldNameMap cannot
     * change it.
     */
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
        map.put("mlsId", PropertyField.MLS_ID.getName());
        FIELD_NAME_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Insertion-ordered map from field name to value. The readers below check each value's type
     * before converting it.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private Coordinate coordinate;
    private ArrayList<String> openHouseDates;
    private ArrayList<String> brokerOpenHouseDates;
    /**
     * Starts empty rather than null, so a fresh annotation is a single listing with no cluster
     * members.
     */
    private ArrayList<HomeAnnotation> children = new ArrayList<>();

    public HomeAnnotation() {
    }

    /**
     * A copy with its own values and children list.
     */
    public HomeAnnotation(HomeAnnotation other) {
        // The field map and the children list are new containers holding the same values and child
        // objects; the two date lists are the very list objects of the other annotation.
        fields.putAll(other.fields);
        coordinate = other.coordinate;
        openHouseDates = other.openHouseDates;
        brokerOpenHouseDates = other.brokerOpenHouseDates;
        children.addAll(other.children);
    }

    protected HomeAnnotation(Parcel in) {
        // The read order matches writeToParcel: the fields, a 1 or 0 flag followed by the
        // coordinate, the two date lists, then the children.
        in.readMap(fields, HomeAnnotation.class.getClassLoader());
        if (in.readInt() != 0)
            coordinate = Coordinate.CREATOR.createFromParcel(in);
        openHouseDates = in.createStringArrayList();
        brokerOpenHouseDates = in.createStringArrayList();
        children = in.createTypedArrayList(CREATOR);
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
        // A named field goes under its PropertyField name, and an EXTRA_FIELD goes under the key
        // text itself, so values outside PropertyField keep their own name. A second value under
        // the same name replaces the first.
        fields.put(field == PropertyField.EXTRA_FIELD ? key : field.getName(), value);
    }

    /**
     * The value kept under the field's name; null when the server gave none.
     */
    public Object getField(PropertyField field) {
        return fields.get(field.getName());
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
        // Read straight from the map under "ListingKey", the name the "uid" JSON field maps to. A
        // value of any type is turned into text.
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

    private double number(String field) {
        Object value = fields.get(field);
        // Example: the Number 589000 gives 589000.0, the text "589000" parses to the same value,
        // and a missing value or text such as "n/a" gives 0.
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        try {
            return value != null ? Double.parseDouble(value.toString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String text(String field) {
        Object value = fields.get(field);
        return value != null ? value.toString() : null;
    }

    public String getCity() {
        return text("City");
    }

    public String getStatus() {
        return text(PropertyField.PROPERTY_STATUS.getName());
    }

    public double getPrice() {
        return number(PropertyField.PRICE.getName());
    }

    public String getBedrooms() {
        Object value = fields.get(PropertyField.BEDROOMS.getName());
        // A Number is cut to its int, so 3.0 shows as "3"; a text value is shown as stored.
        return value instanceof Number ? String.valueOf(((Number) value).intValue()) : text(PropertyField.BEDROOMS.getName());
    }

    public String getBathrooms() {
        return text(PropertyField.BATHROOMS.getName());
    }

    /**
     * The price as markers show it: $589K, $1.2M.
     */
    public String getPriceLabel() {
        double price = getPrice();
        // Example: 1,200,000 gives "$1.2M". 589,000 is 589 thousands and gives "$589K". 999,600
        // rounds to 1000 thousands and gives "$1000K", because the M form starts only at
        // 1,000,000.
        if (price >= 1000000)
            return String.format(java.util.Locale.US, "$%.1fM", price / 1000000);
        return String.format(java.util.Locale.US, "$%dK", Math.round(price / 1000));
    }

    /**
     * The listing's numeric id (its key as a number); 0 when the key is not a number.
     */
    public int getListingId() {
        try {
            // Example: the key "123456" gives 123456; "A123", or a number beyond the int range,
            // throws NumberFormatException and gives 0.
            return getListingKey() != null ? Integer.parseInt(getListingKey()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Where the listing comes from, as the lead server names it: "mls".
     */
    public String getListingSource() {
        String source = text("ListingSource");
        // A missing "ListingSource" value defaults to "mls".
        return source != null ? source : "mls";
    }

    /**
     * The listing's photo addresses; the server gives one size, whichever size is asked for.
     */
    public List<String> getPhotoUrls(String size) {
        List<String> urls = new ArrayList<>();
        Object photos = fields.get("Photos");
        // Anything but a List under "Photos" gives an empty list, and each element is turned into
        // text with String.valueOf. A new list is built on every call, so changing it leaves the
        // annotation untouched.
        if (photos instanceof List) {
            for (Object url : (List<?>) photos) {
                urls.add(String.valueOf(url));
            }
        }
        return urls;
    }

    public int getPhotoCount() {
        // Builds the whole photo list just to count it; getPhotoUrls does not use the size
        // argument.
        return getPhotoUrls(null).size();
    }

    /**
     * The first photo; null when there is none.
     */
    public String getPrimaryPhotoUrl() {
        List<String> urls = getPhotoUrls(null);
        return urls.isEmpty() ? null : urls.get(0);
    }

    /**
     * The full price: $589,000.
     */
    public String getPriceText() {
        // Example: 589000 formats as "$589,000.00" and loses ".00", giving "$589,000"; 589000.5
        // keeps "$589,000.50".
        return java.text.NumberFormat.getCurrencyInstance(java.util.Locale.US).format(getPrice()).replace(".00", "");
    }

    /**
     * The street address, then city, state and zip: "1418 Maplecrest Ln, Boise, ID 83702".
     */
    public String getAddressText() {
        StringBuilder address = new StringBuilder(title() != null ? title() : "");
        // The comma before the city is left out when there is no street address, so a city alone
        // gives just the city.
        if (getCity() != null)
            address.append(address.length() > 0 ? ", " : "").append(getCity());
        if (text("State") != null)
            address.append(", ").append(text("State"));
        if (text("Zip") != null)
            address.append(' ').append(text("Zip"));
        return address.toString();
    }

    public boolean hasDisplayableAddress() {
        // An empty address string counts as no address.
        return title() != null && !title().isEmpty();
    }

    /**
     * The MLS the listing is from; -1 when the server named none.
     */
    public int getMlsId() {
        // containsKey is used rather than a null check, so a key that is present with a null or
        // non-numeric value gives 0, not -1. Example: an mlsId of "7" gives 7.
        return fields.containsKey(PropertyField.MLS_ID.getName()) ? (int) number(PropertyField.MLS_ID.getName()) : -1;
    }

    /**
     * A listing of no particular MLS shows whichever MLS is chosen.
     */
    public boolean isMlsIndependent() {
        return getMlsId() == -1;
    }

    public boolean isRestricted() {
        // Only a stored Boolean true counts; the text "true", or a missing value, gives false.
        return Boolean.TRUE.equals(fields.get("Restricted"));
    }

    /**
     * The theme (mraPropertyThemeList) of the listing's status.
     */
    public ThemeItem getTheme() {
        // Looked up through the AppConfig singleton on every call; the result is null when that
        // theme list is not configured.
        ThemeList themes = AppConfig.getInstance().getThemeList("mraPropertyThemeList");
        return themes != null ? themes.themeFor(getStatus()) : null;
    }

    /**
     * The marker's colour: the status theme's background, grey for a listing outside the MLS
     * shown.
     */
    public int getMarkerColor(boolean outsideCurrentMls) {
        ThemeItem theme = getTheme();
        // Example: a listing inside the MLS shown takes its theme's background colour. The same
        // listing with outsideCurrentMls true, or any listing without a theme, is grey.
        if (outsideCurrentMls || theme == null)
            return Color.GRAY;
        return theme.getColor(ThemeItem.ColorType.BACKGROUND);
    }

    public int getMarkerTextColor() {
        ThemeItem theme = getTheme();
        // Text is white when there is no theme.
        return theme != null ? theme.getColor(ThemeItem.ColorType.TEXT) : Color.WHITE;
    }

    /**
     * Listings sort by status: active, pending, sold, then the rest.
     */
    public int getSortKey() {
        String status = getStatus();
        HomeOptions.PropertyStatus[] statuses = HomeOptions.PropertyStatus.values();
        // The key is the status's position in HomeOptions.PropertyStatus.values(), matched without
        // regard to case. An unknown or null status gets values().length and so sorts after every
        // known one.
        for (int i = 0; i < statuses.length; i++) {
            if (statuses[i].getName().equalsIgnoreCase(status))
                return i;
        }
        return statuses.length;
    }

    /**
     * Markers carry badges (mraShowMarkerBadges).
     */
    public boolean showsBadges() {
        // Read from AppConfig on each call; the answer is the same for every listing.
        return AppConfig.getInstance().getBoolean("mraShowMarkerBadges");
    }

    /**
     * Markers of listings with an open house, new or price-reduced carry a badge of that status.
     */
    public boolean showsStatusBadges() {
        return hasOpenHouse() || isNewListing() || isPriceReduced();
    }

    public boolean hasOpenHouse() {
        // Either list counts; a null list and an empty list both mean no open house.
        return (openHouseDates != null && !openHouseDates.isEmpty())
                || (brokerOpenHouseDates != null && !brokerOpenHouseDates.isEmpty());
    }

    /**
     * Listed within the last seven days.
     */
    public boolean isNewListing() {
        String date = text(PropertyField.LISTING_DATE.getName());
        if (date == null)
            return false;
        try {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
            // The date is parsed as midnight in the device's default time zone. Example: a listing
            // dated three days ago has an age of about 259,200,000 ms, below the seven-day limit
            // of 604,800,000, so it is new. A future date gives a negative age and is not new.
            long age = System.currentTimeMillis() - format.parse(date).getTime();
            return age >= 0 && age < 7L * 24 * 60 * 60 * 1000;
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    public boolean isPriceReduced() {
        // Same rule as isRestricted: only a stored Boolean true counts.
        return Boolean.TRUE.equals(fields.get("PriceReduced"));
    }

    public void setPropertyType(OptionItem type) {
        // Stores the option's value under the property type name, replacing any value already kept
        // there.
        fields.put(PropertyField.PROPERTY_TYPE.getName(), type.getValue());
    }

    /**
     * The listing's position as a Location, for distances and bearings.
     */
    public Location getLocation() {
        // Without a coordinate, the Location keeps its default latitude and longitude of 0.
        Location location = new Location("annotation");
        if (coordinate != null) {
            location.setLatitude(coordinate.getLatitude());
            location.setLongitude(coordinate.getLongitude());
        }
        return location;
    }

    /**
     * A cluster's listings; empty for a single listing.
     */
    public List<HomeAnnotation> getChildren() {
        // Returns the live list, not a copy: getGroupedAnnotations returns the same list, and
        // addChild appends to it.
        return children;
    }

    public List<HomeAnnotation> getGroupedAnnotations() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    public void addChild(HomeAnnotation child) {
        children.add(child);
    }

    /**
     * The number of listings a cluster marker stands for; 0 for a single listing.
     */
    public int getClusterCount() {
        return children.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof HomeAnnotation))
            return false;
        HomeAnnotation other = (HomeAnnotation) o;
        // With a listing key, two annotations are equal when their keys match, whatever their
        // other values. With no key, both must lack a key and have equal children, which is how
        // two clusters compare.
        return getListingKey() != null ? getListingKey().equals(other.getListingKey())
                : other.getListingKey() == null && children.equals(other.children);
    }

    @Override
    public int hashCode() {
        // Follows equals: the key's hash when there is a key, otherwise the children's hash.
        return getListingKey() != null ? getListingKey().hashCode() : children.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeMap handles only value types a Parcel can write, so every stored value must be one
        // of them.
        dest.writeMap(fields);
        // The 1 or 0 flag lets the reader tell a missing coordinate apart from one at 0, 0.
        if (coordinate != null) {
            dest.writeInt(1);
            coordinate.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }
        dest.writeStringList(openHouseDates);
        dest.writeStringList(brokerOpenHouseDates);
        // Children are written as typed parcelables, each carrying its own fields and children in
        // turn.
        dest.writeTypedList(children);
    }
}
