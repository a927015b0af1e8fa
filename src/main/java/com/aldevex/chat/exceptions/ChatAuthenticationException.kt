package com.aldevex.chat.exceptions

/**
 * The chat server refused the user's credentials (HTTP 401): the user has to sign in to chat again.
 */
class ChatAuthenticationException(message: String?) : Exception(message)
