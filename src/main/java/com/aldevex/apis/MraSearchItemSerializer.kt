/*
 * Lets an MraSearchItem sit inside kotlinx.serialization JSON by handing the work to Gson: the
 * item's Gson text is parsed into a JSON element and embedded as an object, not quoted as a
 * string. It works only with the Json format, since both directions cast to JsonEncoder or
 * JsonDecoder.
 */
package com.aldevex.apis

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull

/**
 * Carries an MraSearchItem inside kotlinx.serialization JSON as the object Gson writes for it.
 */
object MraSearchItemSerializer : KSerializer<MraSearchItem?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("com.aldevex.apis.MraSearchItem", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: MraSearchItem?) {
        (encoder as JsonEncoder).encodeJsonElement(value?.let { Json.parseToJsonElement(it.toJson()) } ?: JsonNull)
    }

    override fun deserialize(decoder: Decoder): MraSearchItem? {
        val element = (decoder as JsonDecoder).decodeJsonElement()
        // JSON null maps to a null item both ways; any other element is turned back into text for
        // Gson to read.
        return if (element is JsonNull) null else MraSearchItem.fromJson(element.toString())
    }
}
