/*
 * Converts nullable java.util.Date values to and from UTC timestamp strings for
 * kotlinx.serialization. One shared SimpleDateFormat serves both directions.
 */
package com.aldevex

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import timber.log.Timber

@SuppressLint("SimpleDateFormat")
object DateSerializer2 : KSerializer<Date?> {
    /**
     * The quoted 'Z' is literal text, not a zone. Times are read and written in UTC,
     * e.g. 2021-03-04T05:06:07.890Z.
     */
    private val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * The descriptor is a class descriptor with no elements, but both methods encode the value as
     * a plain string.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("java.util.Date")

    override fun deserialize(decoder: Decoder): Date? {
        return try {
            // Any string the pattern cannot parse is logged through Timber and decoded as null, so
            // the surrounding decode does not fail.
            df.parse(decoder.decodeString())
        } catch (exc: Exception) {
            Timber.e(exc)
            null
        }
    }

    override fun serialize(encoder: Encoder, obj: Date?) {
        val dateStr = df.format(obj)
        encoder.encodeString(dateStr)
    }
}
