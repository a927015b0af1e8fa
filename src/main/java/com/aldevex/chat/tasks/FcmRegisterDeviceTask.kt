/*
 * Fetches the Firebase push token and sends it to the chat server. The outcome is SUCCESS with the
 * server's text, or ERROR with a message. Both paths run registerNow: the task form runs it on the
 * thread pool and calls back from onPostExecute, while the direct form calls back on the caller's
 * thread.
 */
package com.aldevex.chat.tasks

import android.os.AsyncTask
import com.aldevex.chat.ChatManager
import com.aldevex.chat.push.PushNotifications
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import timber.log.Timber

/**
 * Registers this device's push token with the chat server. The server then sends a verification
 * push, which FcmListenerService answers; until then the verification is pending.
 */
class FcmRegisterDeviceTask private constructor(private val callback: FcmRegisterCallback?) :
    AsyncTask<Void, Void, FcmRegisterDeviceTask.Outcome>() {

    enum class Result { SUCCESS, ERROR }

    interface FcmRegisterCallback {
        fun onResult(result: Result, msg: String?)
    }

    class Outcome(val result: Result, val message: String?)

    override fun doInBackground(vararg params: Void?): Outcome = registerNow()

    override fun onPostExecute(outcome: Outcome) {
        callback?.onResult(outcome.result, outcome.message)
    }

    companion object {
        /**
         * Registers the device token; [runNow] runs it on the calling (background) thread and
         * answers before returning, else it runs as a task and answers on the main thread.
         */
        @JvmStatic
        fun register(callback: FcmRegisterCallback?, runNow: Boolean) {
            if (runNow) {
                val outcome = registerNow()
                callback?.onResult(outcome.result, outcome.message)
            } else {
                FcmRegisterDeviceTask(callback).executeOnExecutor(THREAD_POOL_EXECUTOR)
            }
        }

        private fun registerNow(): Outcome {
            val token = try {
                // Tasks.await blocks until the token arrives and throws if called on the main
                // thread; the catch turns that into an ERROR outcome.
                Tasks.await(FirebaseMessaging.getInstance().token)
            } catch (e: Exception) {
                Timber.e(e, "No push token")
                return Outcome(Result.ERROR, e.message)
            }
            PushNotifications.setPushToken(token)
            // Pending is set before the server call, so the flag is already set even if the
            // verification push arrives before registerDevice returns.
            PushNotifications.setVerificationPending(true)
            val answer = ChatManager.getInstance().registerDevice(token)
            if (answer.hasError()) {
                // A refused registration clears the pending flag again, but the token stays
                // stored.
                PushNotifications.setVerificationPending(false)
                return Outcome(Result.ERROR, answer.error?.message)
            }
            return Outcome(Result.SUCCESS, answer.data)
        }
    }
}
