/*
 * Models a contact fragment of a GraphQL response and converts it to and from Apollo's reader and
 * writer form. The companion's RESPONSE_FIELDS array is the shared schema. invoke reads fields by
 * index from it, and marshaller writes them back at the same indexes, so the array order, the read
 * order and the write order must stay in step. Nested Source entries follow the same pattern with
 * their own field array.
 */
package com.aldevex.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.aldevex.type.CustomType

/**
 * __typename defaults to Contact only for direct construction; invoke always passes the value read
 * from the response.
 */
data class AgentContact (
    public val __typename: String = "Contact",
    public val id: String?,
    public val firstName: String?,
    public val lastName: String?,
    public val sources: List<Source?>?
) {
    public fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], this@AgentContact.__typename)
        // id is written through the custom ID scalar, so this cast must match the forCustomType
        // entry at index 1.
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@AgentContact.id)
        writer.writeString(RESPONSE_FIELDS[2], this@AgentContact.firstName)
        writer.writeString(RESPONSE_FIELDS[3], this@AgentContact.lastName)
        // Each element is written with its own marshaller; a null element is passed on as a null
        // marshaller, not skipped.
        writer.writeList(RESPONSE_FIELDS[4], this@AgentContact.sources) { value, listItemWriter ->

                value?.forEach { value ->
                    listItemWriter.writeObject(value?.marshaller())
                }
        }
    }

    public data class Source (
        public val __typename: String = "ContactSource",
        public val sourceType: String?
    ) {
        public fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], this@Source.__typename)
            writer.writeString(RESPONSE_FIELDS[1], this@Source.sourceType)
        }

        public companion object {
            public val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("sourceType", "sourceType", null, true, null)
            )

            public operator fun invoke(reader: ResponseReader): Source = reader.let {
                // __typename is Source's only non-nullable field, so the !! throws if the reader
                // returns null for it.
                val __typename = it.readString(RESPONSE_FIELDS[0])!!
                val sourceType = it.readString(RESPONSE_FIELDS[1])
                Source(
                    __typename = __typename,
                    sourceType = sourceType
                )
            }
        }
    }

    public companion object {
        /**
         * marshaller and invoke refer to these entries only by position 0 to 4.
         */
        public val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forString("__typename", "__typename", null, false, null),
            ResponseField.forCustomType("id", "id", null, true, CustomType.ID, null),
            ResponseField.forString("firstName", "firstName", null, true, null),
            ResponseField.forString("lastName", "lastName", null, true, null),
            ResponseField.forList("sources", "sources", null, true, null)
        )

        public operator fun invoke(reader: ResponseReader): AgentContact = reader.let {
            // Only __typename is declared non-nullable; the !! throws if the response lacks it.
            val __typename = it.readString(RESPONSE_FIELDS[0])!!
            val id = it.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)
            val firstName = it.readString(RESPONSE_FIELDS[2])
            val lastName = it.readString(RESPONSE_FIELDS[3])
            // Each list element is parsed by Source's own invoke with a reader for that element.
            val sources = it.readList(RESPONSE_FIELDS[4]) { listItemReader ->
                listItemReader.readObject { Source(it) }
            }
            AgentContact(
                __typename = __typename,
                id = id,
                firstName = firstName,
                lastName = lastName,
                sources = sources
            )
        }
    }
}
