/*
 * Talks to the chat server over HTTP and turns its JSON answers into the app's chat models. Each
 * public method builds a JSON body and goes through [request], which adds the server URL, the
 * configured headers and the stored api token, and throws on a refused or failed answer. [call]
 * wraps every method and turns those throws into a failed [ChatResult], and the network calls
 * block the calling thread. Several methods also write to [ChatService]: the contacts, the
 * conversation list, the current user, and after on-boarding the api token that later requests
 * send.
 */
package com.aldevex.chat

import com.aldevex.BaseApplication
import com.aldevex.chat.exceptions.ChatAuthenticationException
import com.aldevex.chat.models.ChatConversation
import com.aldevex.chat.models.ChatMessage
import com.aldevex.chat.models.ChatParticipant
import com.aldevex.chat.models.ChatProperty
import com.aldevex.chat.models.ContactVerification
import com.aldevex.chat.on_boarding.models.OnBoardingAction
import com.aldevex.chat.on_boarding.models.OnBoardingConfig
import com.aldevex.chat.on_boarding.models.OnBoardingStep
import com.aldevex.chat.push.PushNotifications
import com.aldevex.config.AppConfig
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The app's client of the chat server (mraChatServerUrl), called off the main thread. Calls carry
 * the user's api token; a refused token answers a [ChatAuthenticationException]. What the server
 * answers is kept in [ChatService].
 */
class ChatManager private constructor() {

    /**
     * One client serves every call, so connections are pooled; connecting or reading for longer
     * than 20 seconds fails with an IOException and so with a failed result.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /** The user's conversations, newest first, each with its last message; contacts come along. */
    fun fetchConversations(): ChatResult<List<ChatConversation>> = call {
        // The user is made known before the list is read, so [ChatService.isReadyToChat] holds
        // once the conversations are stored.
        ensureUser()
        val answer = request("GET", "/conversations", null)
        val conversations = answer.getAsJsonArray("conversations").map { conversation(it.asJsonObject) }
        // Contacts and conversations are stored only after both arrays have parsed; a missing
        // array throws inside [call] and leaves the stored ones as they were.
        ChatService.getInstance().setContacts(answer.getAsJsonArray("contacts").map { participant(it.asJsonObject) })
        ChatService.getInstance().setCachedConversations(conversations)
        conversations
    }

    /**
     * The conversation with [address] (phone number or email), carrying at most its
     * [messageLimit] newest messages, or none when [includeMessages] is false. No data when there
     * is no such conversation.
     */
    fun fetchConversation(address: String, messageLimit: Int, includeMessages: Boolean): ChatResult<ChatConversation> = call {
        val body = JsonObject().apply {
            addProperty("address", address)
            // A limit of 0 asks for the conversation without its messages.
            addProperty("limit", if (includeMessages) messageLimit else 0)
        }
        // A JSON null conversation gives a successful result with no data.
        request("POST", "/conversations/find", body).get("conversation").takeUnless { it.isJsonNull }
            ?.let { conversation(it.asJsonObject) }
    }

    /**
     * Messages of [conversation] from the server: [limit] messages before the newest [offset]
     * ones, oldest first. A conversation without an id is looked up by its participants; the
     * answer has no data when the server has none.
     */
    fun fetchMessages(conversation: ChatConversation, offset: Int, limit: Int): ChatResult<ChatConversation> = call {
        // A conversation not yet on the server has no id, so it is looked up through its
        // participants, and the offset is not sent in that case.
        if (conversation.id == null) {
            val body = JsonObject().apply {
                add("participants", JsonArray().apply { conversation.recipients.forEach { add(participantJson(it)) } })
                addProperty("limit", limit)
            }
            request("POST", "/conversations/find", body).get("conversation").takeUnless { it.isJsonNull }
                ?.let { conversation(it.asJsonObject) }
        } else {
            // For example, offset 20 and limit 10 ask for the ten messages just older than the
            // newest twenty.
            conversation(request("GET", "/conversations/${conversation.id}/messages?offset=$offset&limit=$limit", null)
                .getAsJsonObject("conversation"))
        }
    }

    /** Sends [message] to the recipients of [conversation]; the answer is the stored message. */
    fun sendMessage(conversation: ChatConversation, message: ChatMessage): ChatResult<ChatMessage> = call {
        val body = JsonObject().apply {
            // A conversation without an id sends a JSON null id along with its recipients, since
            // Gson writes a null property as JSON null.
            addProperty("conversationId", conversation.id)
            add("recipients", JsonArray().apply { conversation.recipients.forEach { add(participantJson(it)) } })
            addProperty("text", message.text)
            addProperty("shareApp", message.isShareAppMessage)
            message.property?.let { property ->
                add("property", JsonObject().apply {
                    addProperty("listingKey", property.listingKey)
                    addProperty("address", property.address)
                    addProperty("photoUrl", property.photoUrl)
                })
            }
        }
        message(request("POST", "/messages", body).getAsJsonObject("message"))
    }

    /** Marks the messages of [conversation] read for the user. */
    fun markRead(conversation: ChatConversation): ChatResult<ChatConversation> = call {
        // OkHttp refuses a POST without a body, so an empty JSON object is sent.
        conversation(request("POST", "/conversations/${conversation.id}/read", JsonObject()).getAsJsonObject("conversation"))
    }

    /**
     * Deletes each conversation on the server and drops it from the cache once its delete has
     * succeeded; one without an id is only dropped from the cache. If a delete fails, the earlier
     * ones stay deleted, the later ones are not tried, and the result is a failure.
     */
    fun deleteConversations(vararg conversations: ChatConversation): ChatResult<Boolean> = call {
        for (conversation in conversations) {
            if (conversation.id != null) request("DELETE", "/conversations/${conversation.id}", null)
            ChatService.getInstance().removeConversation(conversation)
        }
        true
    }

    /** The server's word on the full names given for the participants' numbers. */
    fun verifyContacts(participants: List<ChatParticipant>): ChatResult<List<ContactVerification>> = call {
        val body = JsonObject().apply {
            add("participants", JsonArray().apply { participants.forEach { add(participantJson(it)) } })
        }
        request("POST", "/contacts/verify", body).getAsJsonArray("verifications").map {
            val verification = it.asJsonObject
            // A missing status, or one that is not a VerificationStatus name, throws and fails the
            // whole call.
            ContactVerification(string(verification, "phone"), string(verification, "fullName"),
                ContactVerification.VerificationStatus.valueOf(string(verification, "status")!!))
        }
    }

    /** Whether the user's chat account is set up; the account becomes the current user. */
    fun checkAccount(): ChatResult<Boolean> = call {
        val answer = request("GET", "/account", null)
        // The account is stored as the current user even when it is not verified.
        ChatService.getInstance().currentUser = participant(answer.getAsJsonObject("user"))
        answer.get("verified").asBoolean
    }

    /** Registers this device's push token; the server then sends a verification push. */
    fun registerDevice(token: String): ChatResult<String> = call {
        val body = JsonObject().apply {
            addProperty("token", token)
            addProperty("platform", "android")
        }
        string(request("POST", "/devices", body), "status")
    }

    /** Confirms the device with the token its verification push carried. */
    fun verifyPushToken(token: String?): ChatResult<Boolean> = call {
        // Only a true answer clears the pending verification and turns push on; false leaves both
        // as they were.
        val verified = request("POST", "/devices/verify", JsonObject().apply { addProperty("token", token) }).get("verified").asBoolean
        if (verified) {
            PushNotifications.setVerificationPending(false)
            PushNotifications.enablePush()
        }
        verified
    }

    /**
     * Reads the on-boarding greeting, first action and prompt texts; a missing or unknown first
     * action fails the call.
     */
    fun fetchOnBoardingConfig(): ChatResult<OnBoardingConfig> = call {
        val answer = request("GET", "/onboarding", null)
        OnBoardingConfig(string(answer, "greeting"), OnBoardingAction.valueOf(string(answer, "firstAction")!!),
            answer.getAsJsonObject("prompts").entrySet().associate { it.key to it.value.asString })
    }

    /**
     * Answers an on-boarding step. After the last step the server gives the user's chat profile and
     * api token, which are kept as the current user.
     */
    fun submitOnBoarding(session: String?, action: OnBoardingAction, value: JsonElement?): ChatResult<OnBoardingStep> = call {
        val body = JsonObject().apply {
            addProperty("session", session)
            addProperty("action", action.name)
            // A null value is sent as JSON null, so the field is always present.
            add("value", value ?: JsonNull.INSTANCE)
        }
        val answer = request("POST", "/onboarding", body)
        // When the answer has no next action, next stays null and the returned step carries that
        // null.
        val next = string(answer, "next")?.let { OnBoardingAction.valueOf(it) }
        // Only the Done step stores the profile and api token; from then on [request] sends that
        // token.
        if (next == OnBoardingAction.Done) {
            ChatService.getInstance().completeOnBoarding(participant(answer.getAsJsonObject("user")), string(answer, "apiToken"))
        }
        OnBoardingStep(next, string(answer, "value"), string(answer, "error"), string(answer, "session"))
    }

    /**
     * Fetches the account only when no user is held in memory or in the app's preferences.
     */
    private fun ensureUser() {
        if (ChatService.getInstance().currentUser == null) {
            ChatService.getInstance().currentUser = participant(request("GET", "/account", null).getAsJsonObject("user"))
        }
    }

    /**
     * Runs a call's steps and folds the usual failures into [ChatResult.failure]: a refused token,
     * a network or HTTP failure, and runtime errors such as a missing JSON field or an unknown
     * enum name. A block that returns null gives a successful result with no data. Anything else
     * thrown, such as an Error, is not caught.
     */
    private fun <T> call(block: () -> T?): ChatResult<T> =
        try {
            ChatResult(block())
        } catch (e: ChatAuthenticationException) {
            ChatResult.failure(e)
        } catch (e: IOException) {
            ChatResult.failure(e)
        } catch (e: RuntimeException) {
            ChatResult.failure(e)
        }

    private fun request(method: String, path: String, body: JsonObject?): JsonObject {
        // The path is appended to the configured base URL as it stands, so query strings travel
        // inside it.
        val url = AppConfig.getInstance().getString("mraChatServerUrl") + path
        val builder = Request.Builder().url(url)
            .method(method, body?.let { it.toString().toRequestBody(JSON) })
        // The headers from [AppConfig] are chosen for the full URL; when an api token is stored,
        // it is sent as a bearer token.
        for ((name, value) in AppConfig.getInstance().getHeaders(url)) {
            builder.addHeader(name, value)
        }
        BaseApplication.appPreferences.getString("api_token", null)?.let { builder.addHeader("Authorization", "Bearer $it") }
        // use closes the response; the whole body is read first so that error answers can carry
        // the server's message.
        client.newCall(builder.build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // An empty body reads as an empty object; text that is not a JSON object throws a Gson
            // runtime exception.
            val json = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            // 401 is tested before the general success check, since a 401 is also unsuccessful, so
            // a refused token gives a ChatAuthenticationException and not an IOException.
            if (response.code == 401) {
                throw ChatAuthenticationException(errorMessage(json) ?: "Please sign in to chat")
            }
            if (!response.isSuccessful) {
                throw IOException(errorMessage(json) ?: "Chat server answered ${response.code}")
            }
            return json
        }
    }

    /**
     * Reads the server's text from an answer shaped as error.message; any other shape gives null,
     * and the caller uses its default text.
     */
    private fun errorMessage(json: JsonObject): String? =
        json.get("error")?.takeIf { it.isJsonObject }?.asJsonObject?.let { string(it, "message") }

    companion object {
        private val sharedInstance = ChatManager()
        private val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

        @JvmStatic
        fun getInstance(): ChatManager = sharedInstance

        /**
         * An absent or JSON null field gives null; a number is read as its text, and an object or
         * array throws.
         */
        private fun string(json: JsonObject, name: String): String? =
            json.get(name)?.takeUnless { it.isJsonNull }?.asString

        @JvmStatic
        fun participant(json: JsonObject): ChatParticipant =
            ChatParticipant(string(json, "id"), string(json, "name")).apply {
                uuid = string(json, "uuid")
                firstName = string(json, "firstName")
                lastName = string(json, "lastName")
                fullName = string(json, "fullName")
                phoneNumber = string(json, "phone")
                email = string(json, "email")
                avatarUrl = string(json, "avatarUrl")
                type = string(json, "type")
                // A missing or null verified flag counts as not verified.
                isVerified = json.get("verified")?.takeUnless { it.isJsonNull }?.asBoolean ?: false
            }

        private fun participantJson(participant: ChatParticipant): JsonObject = JsonObject().apply {
            addProperty("id", participant.id)
            addProperty("uuid", participant.uuid)
            addProperty("name", participant.name)
            addProperty("fullName", participant.fullName)
            addProperty("phone", participant.phoneNumber)
            addProperty("email", participant.email)
            addProperty("nameConfirmed", participant.isNameConfirmed)
        }

        private fun message(json: JsonObject): ChatMessage {
            // An absent property, or one that is not a JSON object, leaves the message without
            // one.
            val property = json.get("property")?.takeIf { it.isJsonObject }?.asJsonObject?.let {
                ChatProperty(string(it, "listingKey"), string(it, "address"), string(it, "photoUrl"))
            }
            // sentAt holds milliseconds since the epoch, and the same Date goes to both the
            // constructor and sentTime.
            val sentAt = json.get("sentAt")?.takeUnless { it.isJsonNull }?.asLong?.let { Date(it) }
            return ChatMessage(participant(json.getAsJsonObject("sender")), string(json, "text"), string(json, "id"),
                property, sentAt, string(json, "conversationId")).apply {
                sentTime = sentAt
                // A missing read flag counts as read; only the status text read gives STATUS_READ,
                // and every other or missing status gives STATUS_SENT.
                hasBeenRead = json.get("read")?.asBoolean ?: true
                statusState = if (string(json, "status") == "read") ChatMessage.STATUS_READ else ChatMessage.STATUS_SENT
                isShareAppMessage = json.get("shareApp")?.asBoolean ?: false
            }
        }

        private fun conversation(json: JsonObject): ChatConversation = ChatConversation().apply {
            id = string(json, "id")
            // Equal participants collapse into one through the set; messages are added in the
            // server's order through addMessage.
            setParticipants(json.getAsJsonArray("participants").map { participant(it.asJsonObject) }.toSet())
            json.getAsJsonArray("messages").forEach { addMessage(message(it.asJsonObject)) }
            // totalMessages and unread must be present; a missing one throws and fails the call.
            totalMessages = json.get("totalMessages").asInt
            unreadMessageCount = json.get("unread").asInt
            brandedAgentId = string(json, "brandedAgentId")
        }

    }
}
