package com.aldevex

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@SuppressLint("SimpleDateFormat")
object DateSerializer2 : KSerializer<Date?> {
    /**
     * The quoted 'Z' is literal text, not a zone. Times are read and written in the device default
     * zone, e.g. 2021-03-04T05:06:07.890Z.
     */
    private val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("java.util.Date", null, 0)

    /**
     * Any parse failure is logged and gives null instead of failing the whole enclosing decode.
     */
    override fun deserialize(decoder: Decoder): Date? {
        return try {
            df.parse(decoder.p())
        } catch (exc: Exception) {
            j.a.a.e(exc)
            null
        }
    }

    override fun serialize(encoder: Encoder, obj: Date?) {
        val dateStr = df.format(obj)
        encoder.encodeString(dateStr)
    }
}
