/*
 * Sends a GraphQL mutation that updates a contact and, in the same request, asks the server to
 * sync it to Matrix with a supplied username and password. The outer class supplies the variables,
 * the minified query text, the operation name and id, and hands request-body building and response
 * parsing to Apollo's helpers. Parsing runs downward: Data.invoke reads updateContact, which reads
 * contact and syncResult. Each of those reads its own __typename and then passes the same reader
 * to its Fragments to build the AgentContactDetail or ContactSyncResult fragment. The marshallers
 * walk the same tree to write a response back out.
 */
package com.aldevex

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.fragment.ContactSyncResult
import com.aldevex.type.UpdateContactInput
import okio.ByteString

/**
 * The three constructor values are the only state. Variables, request body and data-class equality
 * all come from them, so two instances with equal input and credentials compare equal.
 */
data class UpdateContactForMatrixMutation (
    val input: UpdateContactInput,
    val matrixUsername: String,
    val matrixPassword: String
) : Mutation<UpdateContactForMatrixMutation.Data, UpdateContactForMatrixMutation.Data, Operation.Variables> {
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // The key names must match $input, $matrixUsername and $matrixPassword in QUERY_DOCUMENT.
        // Otherwise a required variable is left unset and the request fails on the server. input
        // is written through its own marshaller as a nested object; the two credentials are
        // written as plain strings.
        override fun marshaller(): InputFieldMarshaller {
            return object : InputFieldMarshaller {
                override fun marshal(writer: InputFieldWriter) {
                    writer.writeObject("input", input.marshaller())
                    writer.writeString("matrixUsername", matrixUsername)
                    writer.writeString("matrixPassword", matrixPassword)
                }
            }
        }

        // Holds the same three keys, but input is stored as the UpdateContactInput object itself,
        // not marshalled. A new map is built on each call, so changing the returned map does not
        // affect later calls.
        override fun valueMap(): Map<String, Any> {
            val result: MutableMap<String, Any> = mutableMapOf()
            result["input"] = input
            result["matrixUsername"] = matrixUsername
            result["matrixPassword"] = matrixPassword
            return result
        }
    }

    override fun name(): OperationName {
        return OPERATION_NAME
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    /**
     * Fixed identifier for this exact query document, used with persisted queries. It belongs with
     * QUERY_DOCUMENT, so changing the document text without updating it leaves the two out of
     * step.
     */
    override fun operationId(): String {
        return "bf518a17fce477d7a16ce3a1e1a215c335b60af9343ee044c8cab3f1d9902652"
    }

    /**
     * Entry point of the parse chain: each response is mapped by Data.invoke, which descends into
     * the nested types.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return object : ResponseFieldMapper<Data> {
            override fun map(responseReader: ResponseReader): Data {
                return Data.invoke(responseReader)
            }

        }
    }

    /**
     * Passes autoPersistQueries = false and withQueryDocument = true, so this overload always
     * sends the full query text and never a hash-only request.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
    }

    override fun variables(): Operation.Variables {
        return variables
    }

    /**
     * General form: callers choose both flags. Every other composeRequestBody overload ends up in
     * OperationRequestBodyComposer.compose.
     */
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): okio.ByteString = com.apollographql.apollo.api.internal.OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    /**
     * Uses ScalarTypeAdapters.DEFAULT, so no custom scalar adapters are applied to the variables.
     */
    override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
    /**
     * Every parse overload funnels into this one. The ByteString forms wrap the bytes in a Buffer
     * first, and the forms without adapters use ScalarTypeAdapters.DEFAULT.
     */
    override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
    override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
    override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

    /**
     * Returns its argument unchanged because Data serves as both the data type and the returned
     * view type of this operation.
     */
    override fun wrapData(data: Data?): Data? {
        return data
    }


    /**
     * Payload of the updateContact field. contact and syncResult are nullable, matching the
     * optional flag true in their ResponseField entries; __typename is required.
     */
    data class UpdateContact(
        val __typename: String,
        val contact: Contact?,
        val syncResult: SyncResult?
    ) {
        /**
         * Writes fields in FIELDS order. A null contact or syncResult passes a null marshaller, so
         * that key is written as null rather than left out.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(FIELDS[0], __typename)
                    writer.writeObject(FIELDS[1], contact?.marshaller())
                    writer.writeObject(FIELDS[2], syncResult?.marshaller())
                }
            }
        }

        companion object {
            /**
             * The indices are shared by marshaller and invoke, so reordering this array means
             * changing both in step.
             */
            private val FIELDS = arrayOf<ResponseField>(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("contact", "contact", null, true, null),
                ResponseField.forObject("syncResult", "syncResult", null, true, null)
            )

            /**
             * readObject gives null when the field is null in the response, which keeps contact
             * and syncResult optional. If __typename is absent, the !! throws NullPointerException
             * instead of building a partial object.
             */
            operator fun invoke(reader: ResponseReader): UpdateContact {
                return reader.run {
                    val __typename = readString(FIELDS[0])
                    val contact = readObject(FIELDS[1]) { reader -> Contact.invoke(reader) }
                    val syncResult = readObject(FIELDS[2]) { reader -> SyncResult.invoke(reader) }
                    UpdateContact(
                        __typename = __typename!!,
                        contact = contact,
                        syncResult = syncResult
                    )
                }
            }
        }
    }

    /**
     * Contact object returned by the mutation: its own __typename plus the fields of the spread
     * AgentContactDetail fragment.
     */
    data class Contact(
        val __typename: String,
        val fragments: Fragments
    ) {
        /**
         * The fragment's fields are written into the same object as __typename, not nested under
         * another key. This matches the ...AgentContactDetail spread inside contact in the query.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(FIELDS[0], __typename)
                    fragments.marshaller().marshal(writer)
                }
            }
        }

        data class Fragments(

            val agentContactDetail: AgentContactDetail
        ) {
            /**
             * writeFragment merges the fragment's own fields into the current object.
             */
            fun marshaller(): ResponseFieldMarshaller {
                return object : ResponseFieldMarshaller {
                    override fun marshal(writer: ResponseWriter) {
                        writer.writeFragment(agentContactDetail.marshaller())
                    }
                }
            }

            companion object {
                /**
                 * Single fragment entry keyed on __typename. readFragment uses it to read the
                 * fragment from the current object.
                 */
                private val FIELDS = arrayOf<ResponseField>(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                operator fun invoke(reader: ResponseReader): Fragments {
                    return reader.run {
                        // The result of AgentContactDetail.invoke is forced non-null, so a contact
                        // that cannot be mapped throws NullPointerException rather than yielding a
                        // Contact without details.
                        val agentContactDetail = readFragment(FIELDS[0]) { reader -> AgentContactDetail.invoke(reader) }

                        Fragments(
                            agentContactDetail = agentContactDetail!!
                        )
                    }
                }
            }
        }

        companion object {
            private val FIELDS = arrayOf<ResponseField>(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            /**
             * __typename is read first, then the same reader goes to Fragments.invoke. The
             * fragment's fields are therefore read from the contact object itself, not from a
             * child field.
             */
            operator fun invoke(reader: ResponseReader): Contact {
                return reader.run {
                    val __typename = readString(FIELDS[0])
                    val fragments = Fragments.invoke(reader)

                    Contact(
                        __typename = __typename!!,
                        fragments = fragments
                    )
                }
            }
        }
    }

    /**
     * Sync outcome of the Matrix step. It has the same shape as Contact but carries the
     * ContactSyncResult fragment.
     */
    data class SyncResult(
        val __typename: String,
        val fragments: Fragments
    ) {
        /**
         * Like Contact.marshaller: __typename, then the fragment's fields in the same object.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(FIELDS[0], __typename)
                    fragments.marshaller().marshal(writer)
                }
            }
        }

        data class Fragments(

            val contactSyncResult: ContactSyncResult
        ) {
            /**
             * Merges the ContactSyncResult fields into the enclosing syncResult object.
             */
            fun marshaller(): ResponseFieldMarshaller {
                return object : ResponseFieldMarshaller {
                    override fun marshal(writer: ResponseWriter) {
                        writer.writeFragment(contactSyncResult.marshaller())
                    }
                }
            }

            companion object {

                private val FIELDS = arrayOf<ResponseField>(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                operator fun invoke(reader: ResponseReader): Fragments {
                    return reader.run {
                        // The result of ContactSyncResult.invoke is forced non-null in the same way
                        // as AgentContactDetail in Contact.Fragments.
                        val contactSyncResult = readFragment(FIELDS[0]) { reader -> ContactSyncResult.invoke(reader) }

                        Fragments(
                            contactSyncResult = contactSyncResult!!
                        )
                    }
                }
            }
        }

        companion object {
            private val FIELDS = arrayOf<ResponseField>(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            /**
             * Same order as Contact.invoke. A missing __typename or an unmappable fragment throws
             * NullPointerException, so a present syncResult is never half-built.
             */
            operator fun invoke(reader: ResponseReader): SyncResult {
                return reader.run {
                    val __typename = readString(FIELDS[0])
                    val fragments = Fragments.invoke(reader)

                    SyncResult(
                        __typename = __typename!!,
                        fragments = fragments
                    )
                }
            }
        }
    }    data class Data(
        val updateContact: UpdateContact?
    ) : Operation.Data {
        /**
         * Writes the single top-level field. A null updateContact is written as null.
         */
        override fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeObject(Data.FIELDS[0], updateContact?.marshaller())
                }
            }
        }

        companion object {
            /**
             * The argument map describes updateContact's arguments. Each entry with kind Variable
             * names a key from the variables, and the nested sync.matrix map mirrors the object
             * literal in QUERY_DOCUMENT. For example, username points at variableName
             * matrixUsername, so it takes whatever matrixUsername this mutation was built with.
             */
            private val FIELDS = arrayOf<ResponseField>(
                ResponseField.forObject(
                    "updateContact",
                    "updateContact",
                    mapOf<String, Any>(
                        "input" to mapOf<String, Any>("kind" to "Variable", "variableName" to "input"),
                        "sync" to mapOf<String, Any>(
                            "matrix" to mapOf<String, Any>(
                                "username" to mapOf<String, Any>("kind" to "Variable", "variableName" to "matrixUsername"),
                                "password" to mapOf<String, Any>("kind" to "Variable", "variableName" to "matrixPassword")
                            )
                        )
                    ),
                    true,
                    null
                )
            )

            /**
             * updateContact is optional here. A null field in the response yields
             * Data(updateContact = null) instead of throwing, and callers must check for it.
             */
            operator fun invoke(reader: ResponseReader): Data {
                return reader.run {
                    val updateContact = readObject(FIELDS[0]) { reader -> UpdateContact.invoke(reader) }
                    Data(
                        updateContact = updateContact
                    )
                }
            }
        }
    }
    companion object {
        /**
         * Returns the same name as the one declared after the mutation keyword in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String {
                return "UpdateContactForMatrix"
            }
        }

        /**
         * Minified once, when the companion object is initialized. The document must contain both
         * fragment definitions because the mutation spreads them. The fields selected here,
         * including the contactPhoneNumbers and contactEmailAddresses aliases, must match what the
         * AgentContactDetail and ContactSyncResult mappers read, or their reads will not find
         * those keys.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                "mutation UpdateContactForMatrix(\$input: UpdateContactInput!, \$matrixUsername: String!, \$matrixPassword: String!) {\n" +
                "  updateContact(input: \$input, sync: {matrix: {username: \$matrixUsername, password: \$matrixPassword}}) {\n" +
                "    __typename\n" +
                "    contact {\n" +
                "      __typename\n" +
                "      ...AgentContactDetail\n" +
                "    }\n" +
                "    syncResult {\n" +
                "      __typename\n" +
                "      ...ContactSyncResult\n" +
                "    }\n" +
                "  }\n" +
                "}\n" +
                "fragment AgentContactDetail on Contact {\n" +
                "  __typename\n" +
                "  id\n" +
                "  firstName\n" +
                "  lastName\n" +
                "  photoUrl\n" +
                "  notes\n" +
                "  activeSince\n" +
                "  sources {\n" +
                "    __typename\n" +
                "    sourceType\n" +
                "  }\n" +
                "  contactPhoneNumbers: phoneNumbers {\n" +
                "    __typename\n" +
                "    id\n" +
                "    editable\n" +
                "    fieldName\n" +
                "    phoneNumber\n" +
                "    sourceType\n" +
                "    refId\n" +
                "  }\n" +
                "  contactEmailAddresses: emailAddresses {\n" +
                "    __typename\n" +
                "    id\n" +
                "    editable\n" +
                "    emailAddress\n" +
                "    fieldName\n" +
                "    sourceType\n" +
                "    refId\n" +
                "  }\n" +
                "  savedListings {\n" +
                "    __typename\n" +
                "    name\n" +
                "    sourceType\n" +
                "    listings {\n" +
                "      __typename\n" +
                "      mlsNumber\n" +
                "      uid\n" +
                "    }\n" +
                "  }\n" +
                "  savedSearches {\n" +
                "    __typename\n" +
                "    name\n" +
                "    refId\n" +
                "    sourceType\n" +
                "    criteriaDescription\n" +
                "  }\n" +
                "}\n" +
                "fragment ContactSyncResult on SyncResult {\n" +
                "  __typename\n" +
                "  status\n" +
                "  message\n" +
                "}"
        )
    }
}
