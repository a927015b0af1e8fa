/*
 * Holds one GraphQL fragment result with a type name, three optional name fields and an optional
 * ID, and converts it to and from Apollo's response format. The marshaller and the parse function
 * both index the one shared FIELDS array, so a field's position there ties its writer call to its
 * reader call.
 */
package com.aldevex.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.aldevex.type.CustomType

data class ShortAgent(
    val __typename: String,
    val firstName: String?,
    val lastName: String?,
    val username: String?,
    val id: String?
) {

    fun createMarshaller(): ResponseFieldMarshaller {
        val marshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
            writer.writeString(FIELDS[0], __typename)
            writer.writeString(FIELDS[1], firstName)
            writer.writeString(FIELDS[2], lastName)
            writer.writeString(FIELDS[3], username)
            // The ID is written through the custom-type path declared for CustomType.ID, so it
            // goes through whatever adapter is registered for that type rather than as a plain
            // string.
            writer.writeCustom(FIELDS[4] as ResponseField.CustomTypeField, id)
        }
        return marshaller
    }

    companion object {
        /**
         * Entry order matters: the marshaller and parse use positions 0 to 4, so reordering or
         * inserting an entry must be mirrored in both.
         */
        private val FIELDS: Array<ResponseField>

        init {
            FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("firstName", "firstName", null, true, null),
                ResponseField.forString("lastName", "lastName", null, true, null),
                ResponseField.forString("username", "username", null, true, null),
                ResponseField.forCustomType("id", "id", null, true, CustomType.ID, null)
            )
        }

        /**
         * The type name is declared non-nullable, and the !! throws if the reader returns null for
         * it; the other four values may be null and pass straight into the constructor.
         */
        fun parse(reader: ResponseReader): ShortAgent {
            return ShortAgent(
                reader.readString(FIELDS[0])!!,
                reader.readString(FIELDS[1]),
                reader.readString(FIELDS[2]),
                reader.readString(FIELDS[3]),
                reader.readCustomType<String>(FIELDS[4] as ResponseField.CustomTypeField)
            )
        }
    }
}
