/*
 * Runs WalkScoreTask from a fixed home to a "Work" commute location about 2 km north and turns the
 * callback's outcome into a string, so one test can compare walking, cycling and a wrong API key.
 */
package com.aldevex.commute

import android.os.Looper
import com.aldevex.StandInRule
import com.aldevex.commute.constants.CommuteType
import com.aldevex.commute.models.CommuteTime
import com.aldevex.commutes.CommuteCallback
import com.aldevex.commutes.request.WalkScoreTask
import com.aldevex.config.AppConfig
import com.aldevex.search.Coordinate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A commute time from a home to a saved commute location through the Walk Score stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class WalkScoreTaskTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Blocks on the task with get, then idles the main looper so a callback posted there has run
     * before outcome is read.
     */
    private fun calculate(apiKey: String?, type: CommuteType): String {
        val work = CommuteTime().apply {
            setName("Work")
            setAddress("Downtown")
            // About 2 km due north of the home below.
            setLatitude(43.6330)
            // The longitude is the same as the home's. The latitude gap of 0.018° is 0.018 × 111
            // km ≈ 2.0 km.
            setLongitude(-116.2023)
            setType(type)
        }
        // Stays empty if neither callback runs.
        var outcome = ""
        val task = WalkScoreTask(apiKey, Coordinate(43.6150, -116.2023), object : CommuteCallback {
            override fun onTravelTimeCalculated(travelTime: Int, type: CommuteType) {
                outcome = "$travelTime min $type"
            }

            override fun onCalculationFailed() {
                outcome = "failed"
            }
        })
        task.execute(work).get()
        shadowOf(Looper.getMainLooper()).idle()
        return outcome
    }

    @Test
    fun travelTimeFollowsDistanceAndModeAndNeedsTheApiKey() {
        val apiKey = AppConfig.getInstance().getString("mraWalkScoreApiKey")
        // 2.0 km at 5 km/h walking, 15 km/h cycling.
        assertEquals("24 min WALK", calculate(apiKey, CommuteType.WALK))
        // Cycling: 2.0 km at 15 km/h is 0.133 h, or 8 minutes; walking at 5 km/h is 0.4 h, or 24
        // minutes.
        assertEquals("8 min BIKE", calculate(apiKey, CommuteType.BIKE))
        // A key that is not the configured one must make the task call onCalculationFailed.
        assertEquals("failed", calculate("not-a-key", CommuteType.WALK))
    }
}
