/*
 * Model of one commute location: its uuid, name, address, coordinates, travel mode, time limit,
 * interval and list position, plus transient per-mode durations, region polygons and a calculating
 * flag. Durations are routed by mode into the TravelTime the instance owns, and polygons feed the
 * bounding-box computation. The object crosses Android component boundaries as a Parcelable, so
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. equals
 * and hashCode cover name, address, coordinates, mode, time limit, interval, and the active and
 * selected flags; they leave out the uuid, the position and the transient fields.
 */
package com.aldevex.commute.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldevex.commute.constants.CommuteType;
import com.aldevex.search.CoordinateRegionMinMax;
import com.aldevex.search.CoordinateRegionPolygon;

import java.util.List;
import java.util.UUID;

public class CommuteTime implements Parcelable {

    private UUID uuid;
    private String name;
    private String address;
    /**
     * Starts at -1 until a position is set, and getColorId maps any negative position to 0.
     */
    private int position = -1;
    /**
     * These defaults apply only to instances built with the no-argument constructor; the Parcel
     * constructor overwrites them with the parcelled values.
     */
    private int timeLimit = 30;
    private int interval = 9;
    private boolean active = true;
    private boolean selected = false;
    private double latitude;
    private double longitude;
    /**
     * The field initializer runs for both constructors, so a parcel carrying no type string still
     * leaves DRIVE here.
     */
    private CommuteType type = CommuteType.DRIVE;

    /**
     * The transient modifier keeps these three fields out of Java serialization, but writeToParcel
     * still writes all of them.
     */
    private transient List<CoordinateRegionPolygon> polygons;
    private transient TravelTime travelTime;
    private transient boolean calculating = false;

    /**
     * Creating the TravelTime here lets setDuration, getDuration and reset work on a new instance
     * without a null check.
     */
    public CommuteTime() {
        this.travelTime = new TravelTime();
    }
    public void setPolygons(List<CoordinateRegionPolygon> polygons) {
        this.polygons = polygons;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    /**
     * Writes the value into the TravelTime slot for the given mode; any other mode, including
     * null, is ignored without error.
     */
    public void setDuration(CommuteType type, int value) {

        if( type == CommuteType.DRIVE ) {
            this.travelTime.setDrive(value);
        } else if( type == CommuteType.TRANSIT ) {
            this.travelTime.setTransit(value);
        } else if( type == CommuteType.WALK ) {
            this.travelTime.setWalk(value);
        } else if( type == CommuteType.BIKE ) {
            this.travelTime.setBike(value);
        }
    }
    /**
     * Sets all four mode durations back to 0 through TravelTime.reset.
     */
    public void reset() {
        this.travelTime.reset();
    }
    public String getAddress() { return address; }
    public int getInterval() {
        return interval;
    }
    public CommuteType getType() { return type; }
    public int getTimeLimit() { return timeLimit; }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class is compared rather than instanceof, so an instance of a subclass is
        // never equal to a CommuteTime.
        if (o == null || CommuteTime.class != o.getClass()) return false;

        CommuteTime that = (CommuteTime) o;

        if (active != that.active) return false;
        if (interval != that.interval) return false;
        if (timeLimit != that.timeLimit) return false;
        if (Double.compare(that.latitude, latitude) != 0) return false;
        if (Double.compare(that.longitude, longitude) != 0) return false;
        if (selected != that.selected) return false;
        // The address must be non-null on this side, because it is dereferenced directly, unlike
        // name, which is compared null-safely below.
        if (!address.equals(that.address)) return false;
        if (type != that.type) return false;
        return name != null ? name.equals(that.name) : that.name == null;
    }
    public double getLatitude() { return latitude; }
    public double getLongitude() {
        return longitude;
    }

    /**
     * @return Returns the ID for the commute time location.
     */
    public String getId() {
        // Returns null until setUuid has been called.
        return this.uuid == null ? null : this.uuid.toString();
    }

    /**
     * @return Returns the name of the commute time location.
     */
    public String getName() {
        return name;
    }

    /**
     * The name the location is shown under: its name, or its address when it has none.
     */
    public String getLabel() {
        // An empty or null name falls back to the address; for example, the name "Work" gives
        // "Work", and the name "" gives the address.
        return (name == null || name.isEmpty()) ? address : name;
    }

    /**
     * The location's colour (CommuteStyles), by its place in the list.
     */
    public int getColorId() {
        // Clamps negative positions to 0, so -1 gives 0 and 3 gives 3.
        return Math.max(position, 0);
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Uses the usual 31-multiplier fold over the same nine fields that equals compares, so
        // objects that are equal get equal hashes; address and type are dereferenced and must be
        // non-null.
        result = name != null ? name.hashCode() : 0;
        result = 31 * result + address.hashCode();
        // Each double is reduced to an int by XOR-ing the high and low 32 bits of its IEEE bit
        // pattern, the same way Double.hashCode does.
        temp = Double.doubleToLongBits(latitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + timeLimit;
        result = 31 * result + type.hashCode();
        result = 31 * result + interval;
        result = 31 * result + (selected ? 1 : 0);
        result = 31 * result + (active ? 1 : 0);
        return result;
    }

    /**
     * Returns the smallest box covering every polygon's min and max latitude and longitude, or
     * null when there are no polygons.
     */
    public CoordinateRegionMinMax getBoundingBox() {

        if (this.hasPolygons()) {

            // The starting extremes lie outside every valid latitude and longitude, so the first
            // polygon always replaces them; for example, polygons spanning latitudes 10–20 and
            // 15–30 end with min 10 and max 30.
            double minLatitude = 181;
            double minLongitude = 181;
            double maxLatitude = -181;
            double maxLongitude = -181;

            for (CoordinateRegionPolygon polygon : this.polygons) {

                if (minLatitude > polygon.getMinLatitude()) minLatitude = polygon.getMinLatitude();
                if (maxLatitude < polygon.getMaxLatitude()) maxLatitude = polygon.getMaxLatitude();

                if (minLongitude > polygon.getMinLongitude()) minLongitude = polygon.getMinLongitude();
                if (maxLongitude < polygon.getMaxLongitude()) maxLongitude = polygon.getMaxLongitude();
            }

            return new CoordinateRegionMinMax(minLatitude, minLongitude, maxLatitude, maxLongitude);
        }

        return null;
    }

    public List<CoordinateRegionPolygon> getPolygons() {
        return this.polygons;
    }

    public int getPosition() {
        return position;
    }
    /**
     * Returns -1 for a mode outside the four handled here, including null; the four handled modes
     * read 0 until set or after reset.
     */
    public int getDuration(CommuteType type) {
        if( type == CommuteType.DRIVE ) {
            return this.travelTime.getDrive();
        } else if( type == CommuteType.TRANSIT ) {
            return this.travelTime.getTransit();
        } else if( type == CommuteType.WALK ) {
            return this.travelTime.getWalk();
        } else if( type == CommuteType.BIKE ) {
            return this.travelTime.getBike();
        } else {
            return -1;
        }
    }

    public boolean isCalculating() {
        return calculating;
    }

    public boolean hasPolygons() {
        // An empty list counts as having no polygons, so getBoundingBox returns null for both a
        // null list and an empty one.
        return this.polygons != null && this.polygons.size() > 0;
    }

    public boolean isActive() {
        return active;
    }
    public boolean isSelected() {
        return selected;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public void setInterval(int interval) {
        this.interval = interval;
    }
    public void setType(CommuteType type) {
        this.type = type;
    }
    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }
    public void setCalculating(boolean calculating) {
        this.calculating = calculating;
    }
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**************************
     * PARCELABLE IMPLEMENTATION
     * ************************/
    public static final Creator<CommuteTime> CREATOR = new Creator<CommuteTime>() {
        @Override
        public CommuteTime createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which reads fields in the order
            // writeToParcel wrote them.
            return new CommuteTime(in);
        }

        @Override
        public CommuteTime[] newArray(int size) {
            return new CommuteTime[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The uuid must be set before parcelling, because its string form is written
        // unconditionally.
        dest.writeString(uuid.toString());
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(position);
        dest.writeInt(this.timeLimit);
        dest.writeInt(this.interval);
        // Booleans travel as bytes 1 and 0, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (calculating ? 1 : 0));
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // A null type is written as DRIVE so that the reader always receives a mode name.
        dest.writeString((this.type == null ? CommuteType.DRIVE : this.type).name());
        // Writes the TravelTime's class together with its four ints; the constructor reads it back
        // with TravelTime's class loader.
        dest.writeParcelable(this.travelTime, flags);
        // writeTypedList and createTypedArrayList preserve the difference between a null list and
        // an empty one.
        dest.writeTypedList(polygons);
    }

    protected CommuteTime(Parcel in) {
        String tempId = in.readString();
        // UUID.fromString throws IllegalArgumentException on text that is not a UUID; text written
        // by writeToParcel always comes from a UUID's toString.
        this.uuid = UUID.fromString(tempId);
        this.name = in.readString();
        this.address = in.readString();
        this.position = in.readInt();
        this.timeLimit = in.readInt();
        this.interval = in.readInt();
        this.active = in.readByte() != 0;
        this.selected = in.readByte() != 0;
        this.calculating = in.readByte() != 0;
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        String type = in.readString();
        // When the type string is null, the DRIVE set by the field initializer stays in place.
        if(type!=null) this.type = CommuteType.fromName(type);
        this.travelTime = in.readParcelable(TravelTime.class.getClassLoader());
        this.polygons = in.createTypedArrayList(CoordinateRegionPolygon.CREATOR);
    }
}
