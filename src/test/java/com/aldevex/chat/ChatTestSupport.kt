/*
 * Shared helpers for the chat tests: they reset the process-wide chat state, log in and make
 * server calls off the main thread, send a message as another account over plain OkHttp, and pump
 * the main looper until a condition holds.
 */
package com.aldevex.chat

import android.os.Looper
import com.aldevex.StandInRule
import com.aldevex.chat.push.PushNotifications
import com.aldevex.security.SecurityManager
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Chat starts from nothing in each test (ChatService and PushNotifications are process-wide). */
fun resetChat() {
    ChatService.getInstance().reset()
    PushNotifications.setActiveConversationId(null)
    PushNotifications.setVerificationPending(false)
    PushNotifications.setPendingUpdate(false)
}

/** Logs in through the app's SecurityManager, off the main thread as its login task does. */
fun loginAs(username: String, password: String) {
    onWorker { SecurityManager.instance!!.login(username, password) }
}

/** Runs [work] on a worker thread (where the app makes its server calls) and returns its result. */
fun <T> onWorker(work: () -> T): T {
    var result: Result<T>? = null
    // runCatching keeps any exception from the worker so getOrThrow rethrows it on the calling
    // thread. The caller blocks until join returns.
    val thread = Thread { result = runCatching(work) }
    thread.start()
    thread.join()
    // The !! cannot fail, because join only returns after the thread has set result.
    return result!!.getOrThrow()
}

/** Another person's phone: a chat message sent to the stand-in with that person's api token. */
fun sendFromOtherDevice(standIn: StandInRule, apiToken: String, recipientPhone: String, text: String) {
    val body = JsonObject().apply {
        // The body carries a single recipient, given by phone, plus the text.
        add("recipients", com.google.gson.JsonArray().apply { add(JsonObject().apply { addProperty("phone", recipientPhone) }) })
        addProperty("text", text)
    }
    val request = Request.Builder().url(standIn.server.url() + "/chat/messages")
        .header("Authorization", "Bearer $apiToken")
        .post(body.toString().toRequestBody("application/json".toMediaTypeOrNull())).build()
    // use closes the response, and a non-2xx status fails with its code.
    OkHttpClient().newCall(request).execute().use { check(it.isSuccessful) { "send failed: ${it.code}" } }
}

/** Runs the main looper until the condition holds (background work and server calls included). */
fun waitFor(condition: () -> Boolean) {
    // The deadline is ten seconds of wall-clock time. Each pass sleeps 20 ms and then runs
    // whatever the main looper has queued, so results posted from other threads get delivered.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
    // The condition is checked once more after the loop, so one met on the last pass still
    // succeeds and one never met fails with timed out.
    assertTrue("timed out", condition())
}
