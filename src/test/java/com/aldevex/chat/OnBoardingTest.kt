/*
 * Runs the chat on-boarding flow under Robolectric with chat enabled and on-boarding required in
 * the app preferences. The first test goes from SplashActivity through StartupService to
 * ChatOnBoardingActivity. It signs up by phone with the code taken from the texts the rule's
 * server records, then hands the result back to the splash screen. The second test checks that a
 * back press after recreate cancels an on-boarding opened with newActionArgs.
 */
package com.aldevex.chat

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.StartupService
import com.aldevex.activities.ChatOnBoardingActivity
import com.aldevex.activities.SplashActivity
import com.aldevex.chat.on_boarding.models.OnBoardingAction
import com.aldevex.config.AppConfig
import com.aldevex.fragments.OnBoardingFragment
import com.aldevex.maps.MapProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * With chat on-boarding required and no chat account, start-up status 1 opens
 * ChatOnBoardingActivity; the user signs up by phone (a wrong texted code is refused), and
 * finishing opens the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class OnBoardingTest {
    @get:Rule
    val standIn = StandInRule()

    private val app get() = BaseApplication.app

    @Before
    fun setUp() {
        resetChat()
        BaseApplication.appPreferences.edit()
            .putBoolean("mraEnableChat", true).putBoolean("mraChatOnBoardingRequired", true).commit()
        AppConfig.getInstance().updateFromPreferences(BaseApplication.appPreferences)
    }

    /**
     * The code goes into four one-digit fields, with character i in field i+1, then is submitted.
     * code needs at least 4 characters or substring throws.
     */
    private fun typeCode(activity: Activity, code: String) {
        listOf(R.id.confirmation_number_1, R.id.confirmation_number_2, R.id.confirmation_number_3, R.id.confirmation_number_4)
            .forEachIndexed { i, id -> activity.findViewById<EditText>(id).setText(code.substring(i, i + 1)) }
        activity.findViewById<android.view.View>(R.id.submit_button).performClick()
    }

    @Test
    fun statusOneRunsOnBoardingAndFinishingOpensTheMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Robolectric only records a started service, so the test takes the splash screen's
        // StartupService intent and runs startCommand itself.
        val serviceIntent = shadowOf(app).nextStartedService
        Robolectric.buildService(StartupService::class.java, serviceIntent).create().startCommand(0, 1)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // Splash starts on-boarding for a result; that result is fed back later through
        // receiveResult.
        val started = shadowOf(splash.get()).nextStartedActivityForResult
        assertEquals(ChatOnBoardingActivity::class.java.name, started.intent.component!!.className)

        val onBoarding = Robolectric.buildActivity(ChatOnBoardingActivity::class.java, started.intent).setup()
        val activity = onBoarding.get()
        waitFor { activity.findViewById<android.view.View>(R.id.btn_phone_number) != null }
        activity.findViewById<android.view.View>(R.id.btn_phone_number).performClick()

        waitFor { activity.findViewById<EditText>(R.id.phone_number) != null }
        activity.findViewById<EditText>(R.id.phone_number).setText("(208) 555-0199")
        activity.findViewById<android.view.View>(R.id.submit_button).performClick()
        waitFor { standIn.server.state().texts.isNotEmpty() && activity.findViewById<EditText>(R.id.confirmation_number_1) != null }
        // The code is the last 4 characters of the latest recorded text.
        val code = standIn.server.state().texts.last()["text"].toString().takeLast(4)

        // Any other 4 digits would do: when the real code is "0000", "1111" is typed, so the entry
        // never matches.
        typeCode(activity, if (code == "0000") "1111" else "0000")
        val messages = activity.findViewById<RecyclerView>(R.id.chat_message_list_view)
        // The refusal arrives as a chat message: at least 9 items means it is there, and it is
        // read at position 7. The fields are still on screen for a second try.
        waitFor { activity.findViewById<EditText>(R.id.confirmation_number_1) != null && messages.adapter!!.itemCount >= 9 }
        val refusal = (messages.adapter as com.aldevex.chat.adapters.ChatMessageAdapter).getMessage(7)!!.text!!
        assertTrue(refusal, refusal.contains("doesn't match"))
        typeCode(activity, code)

        // The right code finishes with RESULT_OK, and ChatService's current user has the phone
        // number exactly as typed.
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertNotNull(ChatService.getInstance().currentUser)
        assertEquals("(208) 555-0199", ChatService.getInstance().currentUser!!.phoneNumber)

        // Passing RESULT_OK back to the splash makes it start the main activity class that
        // MapProvider returns.
        shadowOf(splash.get()).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        assertEquals(MapProvider.getMainActivityClass().name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun backCancelsAnOnBoardingThatAllowsItAfterARecreation() {
        val intent = Intent(app, ChatOnBoardingActivity::class.java)
            .putExtras(ChatOnBoardingActivity.newActionArgs(OnBoardingAction.Login, "Please sign in again.", true))
        val controller = Robolectric.buildActivity(ChatOnBoardingActivity::class.java, intent).setup()
        waitFor { controller.get().supportFragmentManager.findFragmentByTag(OnBoardingFragment.TAG)?.view != null }

        controller.recreate()
        controller.get().onBackPressed()
        assertTrue(controller.get().isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).resultCode)
    }
}
