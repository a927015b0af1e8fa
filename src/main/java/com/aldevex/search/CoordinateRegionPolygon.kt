/*
 * Represents a geographic polygon as an outer ring of coordinates plus optional pocket rings, and
 * keeps a bounding box that widens as points are added. The companion's containsPoint counts a
 * point as inside when the outer ring contains it and no pocket ring does. Both ring tests use the
 * same ray-casting routine. The whole object can be written to an Android Parcel and rebuilt
 * through CREATOR, and both steps use the same field order.
 */
package com.aldevex.search

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import kotlinx.serialization.Serializable

// The default bounds lie outside the valid range so that the first added point sets them.
@Serializable
class CoordinateRegionPolygon(private var minLatitude: Double = 181.0,
                              private var minLongitude: Double = 181.0,
                              private var maxLatitude: Double = -181.0,
                              private var maxLongitude: Double = -181.0,
                              private val points: MutableList<Coordinate> = ArrayList(),
                              private var pocketPoints: MutableList<MutableList<Coordinate>>? = ArrayList()) : CoordinateRegion(),
    Iterable<Coordinate>, Parcelable {


    /**
     * Starts with an empty point list sized for the given capacity, the out-of-range default
     * bounds and an empty pocket list.
     */
    constructor(capacity: Int)
            : this(
        points = ArrayList(capacity)
    )

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where Android looks for a
        // Parcelable's creator.
        @JvmField
        val CREATOR: Parcelable.Creator<CoordinateRegionPolygon> = object : Parcelable.Creator<CoordinateRegionPolygon> {
            // Reads the fields in the exact order writeToParcel writes them: four bounds, the
            // point count and the points, a null flag, then the ring count and each ring's size
            // and points. The bounds are taken as stored and are not recomputed from the points.
            override fun createFromParcel(parcel: Parcel): CoordinateRegionPolygon {
                val minLatitude : Double = parcel.readDouble()
                val minLongitude : Double = parcel.readDouble()
                val maxLatitude: Double = parcel.readDouble()
                val maxLongitude: Double = parcel.readDouble()
                var pointsSize = parcel.readInt()
                val points : MutableList<Coordinate> = ArrayList(pointsSize)
                while (pointsSize != 0) {
                    points.add(Coordinate.createFromParcel(parcel))
                    pointsSize--
                }
                // A flag of 0 means pocketPoints was null when written, so it stays null here. A
                // flag of 1 is followed by the rings, even when there are none.
                var pocketPoints: MutableList<MutableList<Coordinate>>? = null
                if (parcel.readInt() != 0) {
                    val pocketArraySize = parcel.readInt()
                    // The MutableList initializer runs once per index in order, so the rings are
                    // read back in the sequence they were written.
                    pocketPoints = MutableList(pocketArraySize) {
                        var pocketSize = parcel.readInt()
                        val pocketList: MutableList<Coordinate> = ArrayList(pocketSize)
                        while (pocketSize != 0) {
                            pocketList.add(Coordinate.createFromParcel(parcel))
                            pocketSize--
                        }
                        pocketList
                    }
                }
                return CoordinateRegionPolygon(minLatitude, minLongitude, maxLatitude, maxLongitude, points, pocketPoints)
            }

            override fun newArray(size: Int): Array<CoordinateRegionPolygon?> {
                return arrayOfNulls(size)
            }
        }

        // Only the first polygon that contains the point decides the result.
        @JvmStatic
        fun containsPoint(polygonList: List<CoordinateRegionPolygon>, latitude: Double, longitude: Double) : Boolean{
            // List order matters. If polygon A contains the point but the point lies in one of A's
            // pockets, the result is false, even when a later polygon B would contain the point.
            for (polygon in polygonList)
            {
                if (polygon.contains(latitude, longitude)) {
                    return !polygon.hasPocketPoints() || !polygon.isInPockets(latitude, longitude)
                }
            }
            return false
        }
    }


    fun getPocketPoints(): List<List<Coordinate>>? {
        return pocketPoints
    }

    fun getPocketRing(index: Int): MutableList<Coordinate> {
        return pocketPoints!![index]
    }

    fun getPoint(index:Int) : Coordinate{
        return points[index]
    }

    fun getPoints(): List<Coordinate> {
        return points
    }

    fun hasPocketPoints(): Boolean {
        return pocketPoints!!.size>0
    }

    /**
     * Once res is true, the || short-circuits, so the remaining rings are not tested even though
     * the loop keeps running.
     */
    fun isInPockets( latitude: Double, longitude: Double ): Boolean {
        var res = false
        for( i in pocketPoints!!.indices ) {
            res = res || isPointInRing( pocketPoints!![i], latitude, longitude )
        }
        return res
    }

    // Ray-casting test: an odd number of edge crossings means the point lies inside the ring.
    private fun isPointInRing(points: List<Coordinate>, latitude: Double, longitude: Double): Boolean {
        // j trails i and starts at the last vertex, so the first edge checked runs from the last
        // point to the first and closes the ring. An empty ring never enters the loop and returns
        // false.
        var res = false
        var j = points.size - 1
        for (i in points.indices) {
            var latitude_i = points[i].latitude
            var longitude_i = points[i].longitude
            var latitude_j = points[j].latitude
            var longitude_j = points[j].longitude
            // The edge must cross the point's latitude. Because one end is tested with < and the
            // other with >=, a vertex lying exactly on that latitude is counted for only one of
            // its two edges. This test also guarantees latitude_j differs from latitude_i, so the
            // division below never divides by zero.
            if( (latitude_i < latitude && latitude_j >= latitude)
                ||  (latitude_j < latitude && latitude_i >= latitude) ) {
                // Computes the longitude where the edge crosses the point's latitude. For example,
                // the edge (0,0)-(10,10) at latitude 5 crosses at longitude 5. A point at
                // longitude 7 lies east of that crossing, so the crossing is counted.
                if( longitude_i + (latitude - latitude_i) / (latitude_j - latitude_i) * (longitude_j - longitude_i) < longitude ) {
                    res = !res
                }
            }
            j = i;
        }
        return res
    }

    override fun getMinLatitude(): Double {
        return minLatitude
    }

    override fun getMinLongitude(): Double {
        return minLongitude
    }

    override fun getMaxLatitude(): Double {
        return maxLatitude
    }

    override fun getMaxLongitude(): Double {
        return maxLongitude
    }
    /**
     * With the default bounds and no points added, the latitude span is -181 - 181 = -362, so the
     * half-span is -181.
     */
    override fun getHalfLatitudeSpan(): Double {
        return getLatitudeSpan()/2
    }

    override fun getHalfLongitudeSpan(): Double {
        return getLongitudeSpan()/2
    }

    override fun getLatitudeSpan(): Double {
        return maxLatitude - minLatitude
    }

    override fun getLongitudeSpan(): Double {
        return maxLongitude - minLongitude
    }

    /**
     * Tests only the outer ring and ignores pocket rings; the companion's containsPoint applies
     * the pocket exclusion.
     */
    override fun contains( latitude: Double, longitude: Double): Boolean {
        return isPointInRing(points, latitude, longitude)
    }

    override operator fun iterator(): Iterator<Coordinate> {
        return points.iterator()
    }


    /**
     * The setters assign the value directly. A later expandBounds only widens the box from
     * whatever value was set here.
     */
    fun setMaxLatitude( value: Double ) {
        maxLatitude = value
    }

    fun setMaxLongitude( value: Double ) {
        maxLongitude = value
    }

    fun setMinLatitude( value: Double ) {
        minLatitude = value
    }

    fun setMinLongitude( value: Double ) {
        minLongitude = value
    }


    /**
     * Builds a new list on each call, so changes to the returned list do not affect this polygon.
     */
    fun toLatLngList(): List<LatLng> {
        val latlngPoints = ArrayList<LatLng>()
        for (point in points ) {
            latlngPoints.add( LatLng( point.latitude, point.longitude ) )
        }
        return latlngPoints
    }

    /**
     * Stores the given list itself, so later changes to that list show up in isInPockets.
     */
    fun addPocketRing( points: MutableList<Coordinate> ) {
        pocketPoints!!.add( points )
    }

    fun addLatLng( latitude: Double, longitude: Double ) {
        addPoint( Coordinate( latitude, longitude ) )
    }

    fun size(): Int {
        return points.size
    }

    /**
     * The bounding box follows each point added through this method or addPoints.
     */
    fun addPoint( point: Coordinate ) {
        points.add( point )
        expandBounds( point )
    }

    /**
     * The output lists only the outer ring's points; the bounds and pocket rings are left out.
     */
    override fun toString(): String {
        val sb = StringBuilder()
            .append("Points: [")
        for( point in points ) {
            sb.append('(')
                .append( point.latitude )
                .append(',')
                .append( point.longitude )
                .append(')')
                .append(' ')
        }

        sb.append(']')

        return sb.toString()
    }

    /**
     * Appends all the points first, then widens the bounds for each one.
     */
    fun addPoints( points: List<Coordinate> ) {
        this.points.addAll( points )
        for( point in points ) {
            expandBounds( point )
        }
    }

    /**
     * For example, a first point (10, 20) against the defaults of 181 and -181 sets both latitude
     * bounds to 10 and both longitude bounds to 20.
     */
    fun expandBounds( c: Coordinate ) {
        if( c.latitude < minLatitude ) minLatitude = c.latitude
        if( c.longitude < minLongitude ) minLongitude = c.longitude
        if( c.latitude > maxLatitude ) maxLatitude = c.latitude
        if( c.longitude > maxLongitude ) maxLongitude = c.longitude
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoordinateRegionPolygon) return false

        // Double.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which
        // matches Double.hashCode below.
        if (minLatitude.compareTo(other.minLatitude) != 0) return false
        if (minLongitude.compareTo(other.minLongitude) != 0) return false
        if (maxLatitude.compareTo(other.maxLatitude) != 0) return false
        if (maxLongitude.compareTo(other.maxLongitude) != 0) return false
        // Lists are compared element by element in order, so the same points in a different order
        // do not count as equal.
        if (points != other.points) return false
        if (pocketPoints != other.pocketPoints) return false

        return true
    }

    /**
     * Combines the same fields that equals checks, in the same order, using the factor 31.
     */
    override fun hashCode(): Int {
        var result = minLatitude.hashCode()
        result = 31 * result + minLongitude.hashCode()
        result = 31 * result + maxLatitude.hashCode()
        result = 31 * result + maxLongitude.hashCode()
        result = 31 * result + points.hashCode()
        result = 31 * result + (pocketPoints?.hashCode() ?: 0)
        return result
    }


    /**
     * The write order must match createFromParcel exactly, or the read side will misread every
     * field after the first difference.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(minLatitude)
        parcel.writeDouble(minLongitude)
        parcel.writeDouble(maxLatitude)
        parcel.writeDouble(maxLongitude)

        parcel.writeInt(points.size)
        for(point in points) {
            point.writeToParcel(parcel, 0)
        }
        // The local copy allows a smart cast to non-null, because pocketPoints is a mutable
        // property.
        val pocketPointsTemp = pocketPoints
        if(pocketPointsTemp != null) {
            parcel.writeInt(1)
            parcel.writeInt(pocketPointsTemp.size)
            for(ring in pocketPointsTemp) {
                parcel.writeInt(ring.size)
                for (point in ring) {
                    point.writeToParcel(parcel, 0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
    }

}
