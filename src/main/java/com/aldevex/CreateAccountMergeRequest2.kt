/*
 * Holds one GraphQL response object with a type name, an optional merge-request status and an
 * optional confirmation link, and builds it from an Apollo ResponseReader. The map function reads
 * each entry of the companion's field table by index, so the array order and the reads must stay
 * aligned.
 */
package com.aldevex

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseReader
import com.aldevex.type.AccountMergeRequestStatus

data class CreateAccountMergeRequest2 (
    val __typename: String,
    val status: AccountMergeRequestStatus?,
    val confirmationLink: String?
) {
    override fun toString(): String {
        // The printed class name has no trailing 2, so log output shows CreateAccountMergeRequest.
        return "CreateAccountMergeRequest(__typename=$__typename, status=$status, confirmationLink=$confirmationLink)"
    }

    companion object {
        private val fields: Array<ResponseField> = arrayOf (
            ResponseField.forString("__typename", "__typename", null, false, null),
            ResponseField.forEnum("status", "status", null, true, null),
            ResponseField.forString("confirmationLink", "confirmationLink", null, true, null)
        )

        fun map(reader: ResponseReader): CreateAccountMergeRequest2 {
            // The type name is declared non-null in its field entry, and the !! throws if the
            // reader still returns null.
            val typename = reader.readString(fields[0])!!
            // An absent status stays null; otherwise the raw string goes through fromRawValue.
            val status = reader.readString(fields[1])?.let { AccountMergeRequestStatus.fromRawValue(it) }
            val confirmationLink = reader.readString(fields[2])
            return CreateAccountMergeRequest2(typename, status, confirmationLink)
        }
    }
}
