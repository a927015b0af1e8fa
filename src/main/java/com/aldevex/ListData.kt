/*
 * Holds a GraphQL object with a type name and an optional uid. The map function reads it from an
 * Apollo ResponseReader, and marshaller writes it back through the same field table, so reads and
 * writes use the same index positions.
 */
package com.aldevex

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

data class ListData(
  val __typename: String,
  val uid: String?
) {

  companion object {
    private val fields: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("uid", "uid", null, true, null)
    )

    fun map(reader: ResponseReader): ListData {
      // The type name is required by its field entry; the !! throws if the reader gives null.
      val typename = reader.readString(fields[0])!!
      val uid = reader.readString(fields[1])

      return ListData(
          __typename = typename,
          uid = uid
      )
    }
  }

  fun marshaller(): ResponseFieldMarshaller {
    // The marshaller captures this instance and writes its field values when Apollo invokes it,
    // not when marshaller() is called.
    return ResponseFieldMarshaller { writer ->
      writer.writeString(fields[0], __typename)
      writer.writeString(fields[1], uid)
    }
  }

  override fun toString(): String {
    return "List(__typename=$__typename, uid=$uid)"
  }
}
