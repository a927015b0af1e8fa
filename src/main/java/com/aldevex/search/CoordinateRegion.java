/*
 * Base of the map regions. Subclasses supply only the four bounds, and every span, centre and
 * containment test is computed from those getters on each call, so a region whose bounds change
 * gives changed results at once. serialModule registers the three concrete regions, so that
 * kotlinx.serialization can write and read a value typed as CoordinateRegion.
 */
package com.aldevex.search;

import android.os.Parcelable;

import kotlin.Unit;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import kotlinx.serialization.modules.SerializersModule;
import kotlinx.serialization.modules.SerializersModuleBuildersKt;

/**
 * An area of the map. Subclasses give its bounds; spans and containment follow from them.
 */
public abstract class CoordinateRegion implements Parcelable {

    public abstract double getMinLatitude();

    public abstract double getMinLongitude();

    public abstract double getMaxLatitude();

    public abstract double getMaxLongitude();

    /**
     * Example: latitudes from 43.5 to 43.7 give a span of 0.2, a centre of 43.6 and a half span of
     * 0.1.
     */
    public double getLatitudeSpan() {
        return getMaxLatitude() - getMinLatitude();
    }

    public double getLongitudeSpan() {
        return getMaxLongitude() - getMinLongitude();
    }

    public double getCenterLatitude() {
        return (getMinLatitude() + getMaxLatitude()) / 2;
    }

    public double getCenterLongitude() {
        return (getMinLongitude() + getMaxLongitude()) / 2;
    }

    public double getHalfLatitudeSpan() {
        return getLatitudeSpan() / 2;
    }

    public double getHalfLongitudeSpan() {
        return getLongitudeSpan() / 2;
    }

    /**
     * Bounds are inclusive.
     */
    public boolean contains(double latitude, double longitude) {
        return latitude >= getMinLatitude() && latitude <= getMaxLatitude()
                && longitude >= getMinLongitude() && longitude <= getMaxLongitude();
    }

    /**
     * Lets kotlinx.serialization write and read a region by its concrete class.
     */
    public static SerializersModule serialModule() {
        // A new CoordinateRegion subclass must be registered here too; otherwise serializing it
        // through the base type finds no serializer.
        return SerializersModuleBuildersKt.SerializersModule(builder -> {
            KClass<CoordinateRegion> base = JvmClassMappingKt.getKotlinClass(CoordinateRegion.class);
            builder.polymorphic(base, JvmClassMappingKt.getKotlinClass(CoordinateRegionMinMax.class),
                    CoordinateRegionMinMax.Companion.serializer());
            builder.polymorphic(base, JvmClassMappingKt.getKotlinClass(CoordinateRegionPolygon.class),
                    CoordinateRegionPolygon.Companion.serializer());
            builder.polymorphic(base, JvmClassMappingKt.getKotlinClass(CoordinateRegionCenterSpan.class),
                    CoordinateRegionCenterSpan.Companion.serializer());
            // The builder block is a Kotlin function returning Unit, so the Java lambda has to
            // return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }
}
