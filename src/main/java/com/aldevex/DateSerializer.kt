/*
 * Converts java.util.Date to and from text in the pattern day/month/year
 * hour:minute:second.millisecond. Both directions use one shared SimpleDateFormat. Text that fails
 * to parse is logged and decoded as null.
 */
package com.aldevex

import android.annotation.SuppressLint
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date

// Support Date deserialization
@SuppressLint("SimpleDateFormat")
object DateSerializer : KSerializer<Date?> {
  /**
   * Built with only a pattern, so parsing and formatting use the default locale and time zone.
   */
  private val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS")
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("java.util.Date")
  override fun deserialize(decoder: Decoder): Date? {
    return try {
      formatter.parse(decoder.decodeString())
    } catch (exception: Exception) {
      Timber.e(exception)
      // A parse failure becomes null instead of an exception, so the field ends up empty and the
      // rest of the object still decodes.
      null
    }
  }

  override fun serialize(encoder: Encoder, obj: Date?) {
    encoder.encodeString(formatter.format(obj))
  }
}
