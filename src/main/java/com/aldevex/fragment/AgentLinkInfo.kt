/*
 * Models an agent's link details from a GraphQL response, including an optional nested office, and
 * converts them between Apollo's reader and writer form. invoke reads each field by its index in
 * RESPONSE_FIELDS, and marshaller writes the same indexes back. Reordering the array therefore
 * changes which value goes with which name. Office repeats the pattern with its own two-field
 * array.
 */
package com.aldevex.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.aldevex.type.CustomType

/**
 * Unlike AgentContact, __typename has no default here, so every caller must supply it.
 */
data class AgentLinkInfo (
    public val __typename: String,
    public val id: String?,
    public val firstName: String?,
    public val lastName: String?,
    public val office: Office?,
    public val photoUrl: String?
) {
    public fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], this@AgentLinkInfo.__typename)
        // id goes through the custom ID scalar and needs the CustomTypeField cast to match index
        // 1.
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@AgentLinkInfo.id)
        writer.writeString(RESPONSE_FIELDS[2], this@AgentLinkInfo.firstName)
        writer.writeString(RESPONSE_FIELDS[3], this@AgentLinkInfo.lastName)
        // A null office writes a null marshaller for the object field.
        writer.writeObject(RESPONSE_FIELDS[4], this@AgentLinkInfo.office?.marshaller())
        writer.writeString(RESPONSE_FIELDS[5], this@AgentLinkInfo.photoUrl)
    }

    public data class Office (
        public val __typename: String,
        public val officeName: String?
    ) {
        public fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this@Office.__typename)
            writer.writeString(RESPONSE_FIELDS[1], this@Office.officeName)
        }

        public companion object {
            public val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("officeName", "officeName", null, true, null)
            )

            public operator fun invoke(reader: ResponseReader): Office = reader.let {
                // __typename is the one non-nullable field, so the !! throws if the response omits
                // it.
                val __typename = it.readString(RESPONSE_FIELDS[0])!!
                val officeName = it.readString(RESPONSE_FIELDS[1])
                Office(
                    __typename = __typename,
                    officeName = officeName
                )
            }
        }
    }

    public companion object {
        /**
         * forObject at index 4 marks office as a nested object, whose own fields come from
         * Office.RESPONSE_FIELDS.
         */
        public val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forString("__typename", "__typename", null, false, null),
            ResponseField.forCustomType("id", "id", null, true, CustomType.ID, null),
            ResponseField.forString("firstName", "firstName", null, true, null),
            ResponseField.forString("lastName", "lastName", null, true, null),
            ResponseField.forObject("office", "office", null, true, null),
            ResponseField.forString("photoUrl", "photoUrl", null, true, null)
        )

        public operator fun invoke(reader: ResponseReader): AgentLinkInfo = reader.let {
            val __typename = it.readString(RESPONSE_FIELDS[0])!!
            val id = it.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)
            val firstName = it.readString(RESPONSE_FIELDS[2])
            val lastName = it.readString(RESPONSE_FIELDS[3])
            // The office object is parsed by Office's invoke with a reader scoped to that object.
            val office = it.readObject(RESPONSE_FIELDS[4]) {
                Office(it)
            }
            // photoUrl is read last, matching its last position in the array and in marshaller.
            val photoUrl = it.readString(RESPONSE_FIELDS[5])
            AgentLinkInfo(
                __typename = __typename,
                id = id,
                firstName = firstName,
                lastName = lastName,
                office = office,
                photoUrl = photoUrl
            )
        }
    }
}
