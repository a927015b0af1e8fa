package com.aldevex.chat

/**
 * What a chat call answers: [data] is null when there is nothing to answer with.
 */
class ChatResult<T>(val data: T?)
