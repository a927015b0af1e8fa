/*
 * Holds the status and message of a contact sync result from a GraphQL response. invoke reads the
 * three fields in RESPONSE_FIELDS order, and marshaller writes them back at the same indexes.
 */
package com.aldevex.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

data class ContactSyncResult (
    public val __typename: String,
    public val status: String?,
    public val message: String?
) {
    public fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], this@ContactSyncResult.__typename)
        writer.writeString(RESPONSE_FIELDS[1], this@ContactSyncResult.status)
        writer.writeString(RESPONSE_FIELDS[2], this@ContactSyncResult.message)
    }

    public companion object {
        /**
         * Only __typename is marked non-nullable (false); status and message may be null.
         */
        public val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forString("__typename", "__typename", null, false, null),
            ResponseField.forString("status", "status", null, true, null),
            ResponseField.forString("message", "message", null, true, null)
        )

        public operator fun invoke(reader: ResponseReader): ContactSyncResult = reader.let {
            // The !! throws when __typename is absent, while null status and message values pass
            // through unchanged.
            val __typename = it.readString(RESPONSE_FIELDS[0])!!
            val status = it.readString(RESPONSE_FIELDS[1])
            val message = it.readString(RESPONSE_FIELDS[2])
            ContactSyncResult(
                __typename = __typename,
                status = status,
                message = message
            )
        }
    }
}
