/*
 * Holds a GraphQL response object with its type name and an optional merge-request status. The
 * companion's invoke builds it from an Apollo ResponseReader, reading the fields by their index in
 * the field table.
 */
package com.aldevex

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseReader
import com.aldevex.type.AccountMergeRequestStatus

data class CreateAccountMergeRequest(
  val __typename: String,
  val status: AccountMergeRequestStatus?
) {
  companion object {
    val `$responseFields`: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("status", "status", null, true, null)
    )

    operator fun invoke(reader: ResponseReader): CreateAccountMergeRequest = reader.run {
      CreateAccountMergeRequest(
        __typename = readString(`$responseFields`[0])!!,
        status = readString(`$responseFields`[1])?.let { AccountMergeRequestStatus.fromRawValue(it) }
          )
    }
  }
}
