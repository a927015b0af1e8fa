/*
 * Holds a GraphQL object with a required __typename and an optional list of nullable ListData
 * entries, and converts it to and from Apollo's response reader and writer. Both directions index
 * the shared responseFields array, so the order of that array must match the read and write code.
 */
package com.aldevex

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter

data class ContactSavedSearch (
    val __typename: String,
    val list: List<ListData?>?
) {

    fun marshaller(): ResponseFieldMarshaller = object: ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
            writer.writeString(responseFields[0], __typename)
            writer.writeList(responseFields[1], list) { list, listItemWriter ->
                list?.forEach { item ->
                    listItemWriter.writeObject(item?.marshaller())
                }
            }
        }
    }

    companion object {
        private val responseFields: Array<ResponseField> = arrayOf(
            ResponseField.forString("__typename", "__typename", null, false, null),
            ResponseField.forList("list", "list", null, true, null)
        )

        /**
         * Throws a NullPointerException if __typename is absent, because the field is forced
         * non-null with !!. A missing list stays null, and each null element stays null.
         */
        fun read(reader: ResponseReader): ContactSavedSearch {
            return ContactSavedSearch(
                __typename = reader.readString(responseFields[0])!!,
                list = reader.readList(responseFields[1]) { listItemReader -> listItemReader.readObject { reader -> ListData.map(reader) } }
            )
        }
    }
}
