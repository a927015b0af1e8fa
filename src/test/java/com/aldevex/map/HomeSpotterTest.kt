/*
 * Runs HomeSpotter end to end under Robolectric. Permissions, an enabled GPS provider and two
 * shadow sensors are set up before the map screen opens. The preview surface is created by hand,
 * one location is simulated, and the overlay's markers are checked against the listings the
 * StandInRule's server returns. Sensor readings then turn the device toward one marker, the
 * overlay is drawn once, and a column of taps finds it. Closing the screen at the end is part of
 * the flow, not cleanup to drop.
 */
package com.aldevex.map

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.activities.ListingDetailsActivity
import com.aldevex.fragments.HomeSpotterFragment
import com.aldevex.homespotter.HomeSpotterOverlayView
import com.aldevex.homespotter.HomeSpotterPreview
import com.aldevex.search.HomeAnnotation
import com.aldevex.shell.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import kotlin.math.cos
import kotlin.math.sin

/**
 * HomeSpotter opens the camera, finds the homes around each new GPS position on the stand-in
 * (widening the search while few are found) and shows them where the compass says the device
 * faces; tapping one opens the listing.
 */
@RunWith(RobolectricTestRunner::class)
class HomeSpotterTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun theHomesAroundTheDeviceShowWhereItFacesAndOpenOnATap() {
        val app = BaseApplication.app
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val sensors = app.getSystemService(SensorManager::class.java)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)
        shadowOf(sensors).addSensor(accelerometer)
        shadowOf(sensors).addSensor(compass)

        val screen = mapScreenWithResults()
        screen.footer().tap("HomeSpotter")
        waitFor { (screen.supportFragmentManager.findFragmentByTag(HomeSpotterFragment.TAG))?.view != null }
        val root = screen.supportFragmentManager.findFragmentByTag(HomeSpotterFragment.TAG)!!.requireView()

        val preview = root.findViewById<HomeSpotterPreview>(R.id.preview_view)
        // Calls surfaceCreated on each registered callback, which starts the preview. toList
        // copies the callbacks first in case one changes the set.
        shadowOf(preview).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(preview.holder) }
        assertTrue(preview.isPreviewing)

        // The first fix comes while HomeSpotter is open.
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 43.62
            longitude = -116.20
            time = System.currentTimeMillis()
        })
        // Three listings lie within 1600 m of the position; 1200 m finds two, so the search widens.
        val overlay = root.findViewById<HomeSpotterOverlayView>(R.id.overlay_view)
        waitFor { overlay.markers.isNotEmpty() }
        assertEquals(setOf("3100101", "3100104", "3100105"),
            overlay.markers.flatMap { m -> m.annotation.children.ifEmpty { listOf(m.annotation) } }.map { it.listingKey }.toSet())

        // Hold the phone upright facing one of them: gravity along y, the field north and down.
        val target = overlay.markers.first { it.annotation.childCount == 0 }
        // The field's horizontal part has length 20 and is split between x and z by the sine and
        // cosine of the bearing, which kotlin.math reads as radians. Only the bearing therefore
        // changes the heading, and the -40 along y is the field's downward part.
        repeat(60) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(floatArrayOf(0f, 9.81f, 0f)).build())
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
                .setValues(floatArrayOf(-20f * sin(target.bearing), -40f, -20f * cos(target.bearing))).build())
        }
        Thread.sleep(100) // the render thread hands the orientation to the overlay
        // Drawn once into an off-screen bitmap of the overlay's size, so the markers are placed
        // for the new heading before the taps.
        overlay.draw(Canvas(Bitmap.createBitmap(overlay.width, overlay.height, Bitmap.Config.ARGB_8888)))

        // Tap down the middle of the picture, where the home straight ahead shows.
        var y = 0f
        // Taps go down the centre column in 4-pixel steps and stop at the first started activity
        // or at the bottom edge; each tap is a lone ACTION_UP.
        while (shadowOf(screen).peekNextStartedActivity() == null && y < overlay.height) {
            val now = SystemClock.uptimeMillis()
            overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, overlay.width / 2f, y, 0))
            y += 4
        }
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(ListingDetailsActivity::class.java.name, opened.component!!.className)
        // The opened listing must be the one faced, not just any marker that lies on the column.
        assertEquals(target.annotation.listingKey, opened.getParcelableExtra<HomeAnnotation>("com.aldevex.ANNOTATION")!!.listingKey)

        // Closed, HomeSpotter stops its render thread, which would otherwise run on through the next tests.
        val homeSpotter = screen.supportFragmentManager.findFragmentByTag(HomeSpotterFragment.TAG)!!
        screen.onClose()
        waitFor { !homeSpotter.isResumed }
    }
}
