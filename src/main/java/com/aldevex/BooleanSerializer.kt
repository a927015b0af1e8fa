/*
 * Maps Boolean to an integer for kotlinx.serialization. Decoding treats only the integer 1 as
 * true, so 0, 2 or -1 all give false.
 */
package com.aldevex

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import timber.log.Timber

// Reads and writes Boolean values as the integers 1 and 0
object BooleanSerializer : KSerializer<Boolean> {
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("kotlin.Boolean")
  override fun deserialize(decoder: Decoder): Boolean {
    return try {
      decoder.decodeInt() == 1
    } catch (exc: Exception) {
      // A failed integer read is logged and swallowed, so a missing or non-numeric value becomes
      // false instead of failing the enclosing object.
      Timber.e(exc)
      false
    }
  }

  override fun serialize(encoder: Encoder, obj: Boolean) {
    encoder.encodeInt(if (obj) 1 else 0)
  }
}
