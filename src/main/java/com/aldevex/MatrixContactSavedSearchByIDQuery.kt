/*
 * Builds a GraphQL query for one contact's saved search and turns the server's reply into typed
 * objects. The five constructor values are exposed by the variables object in two forms: as typed
 * writes for the request body, and as a plain map. Request bodies are composed from the query
 * text, the operation name and those variables. A reply is parsed by passing it to the response
 * parser together with this query. The parser uses responseFieldMapper to build Data, which reads
 * ContactSavedSearch, which reads each ListItem. Each data class also has a marshaller that writes
 * its fields back in the same order they are read.
 */
package com.aldevex

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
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
import com.aldevex.type.CustomType
import okio.ByteString
import java.io.IOException

/**
 * As a data class, equality and hashing use only these five constructor values; the variables
 * object below is a body property, so it is left out of both.
 */
data class MatrixContactSavedSearchByIDQuery(
    val contactId: String,
    val sourceType: String,
    val refId: String,
    val matrixUsername: String,
    val matrixPassword: String
) : Query<MatrixContactSavedSearchByIDQuery.Data, MatrixContactSavedSearchByIDQuery.Data, Operation.Variables> {
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun marshaller(): InputFieldMarshaller {
            return object : InputFieldMarshaller {
                @Throws(IOException::class)
                override fun marshal(writer: InputFieldWriter) {
                    // contactId and refId are written as the ID custom type, so the scalar
                    // adapters given to composeRequestBody decide how they are encoded; the other
                    // three values go out as plain strings.
                    writer.writeCustom("contactId", CustomType.ID, contactId)
                    writer.writeString("sourceType", sourceType)
                    writer.writeCustom("refId", CustomType.ID, refId)
                    writer.writeString("matrixUsername", matrixUsername)
                    writer.writeString("matrixPassword", matrixPassword)
                }
            }
        }

        // Builds a new map on every call, with the same five keys as the $ variable names in
        // QUERY_DOCUMENT and their raw values.
        override fun valueMap(): Map<String, Any?> {
            val map = mutableMapOf<String, Any?>()
            map.put("contactId", contactId)
            map.put("sourceType", sourceType)
            map.put("refId", refId)
            map.put("matrixUsername", matrixUsername)
            map.put("matrixPassword", matrixPassword)
            return map
        }
    }

    override fun variables(): Operation.Variables = variables

    /**
     * Uses the default scalar adapters; it goes through the single-adapter overload below.
     */
    override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
    /**
     * All parse overloads end here: the ByteString forms wrap the bytes in a Buffer, and the forms
     * without adapters pass DEFAULT.
     */
    override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
    override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
    override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

    /**
     * Returns a fixed identifier string; it is the same for every set of variables.
     */
    override fun operationId(): String = "31622dbcd4559bb975726cb34893652dd505469abfcfeee0e5fa6612a7cb5625"

    override fun queryDocument(): String = QUERY_DOCUMENT

    /**
     * Returns data unchanged, so the wrapped data type is Data itself, as the first two type
     * arguments of Query declare.
     */
    override fun wrapData(data: Data?): Data? = data

    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return ResponseFieldMapper.invoke<Data> { responseReader -> Data(responseReader) }
    }

    override fun name(): OperationName = OPERATION_NAME

    /**
     * Forwards both flags as given, so the caller chooses whether to use auto-persisted queries
     * and whether to include the full query text.
     */
    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
            scalarTypeAdapters)

    /**
     * Always includes the query text and turns auto-persist off.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
            OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

    /**
     * Root of the reply, holding the single contactSavedSearch field.
     */
    data class Data(
        val contactSavedSearch: ContactSavedSearch
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeObject(RESPONSE_FIELDS[0], contactSavedSearch.marshaller())
                }
            }
        }

        companion object {
            /**
             * The argument map mirrors the query text. Each entry whose kind is Variable names one
             * of this query's variables. pagination.first is the literal string "75", which
             * matches {first: 75} in QUERY_DOCUMENT. The false marks the field as non-nullable.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forObject("contactSavedSearch", "contactSavedSearch", mapOf<String, Any>(
                            "contactId" to mapOf<String, Any>(
                                    "kind" to "Variable",
                                    "variableName" to "contactId"
                            ),
                            "sourceType" to mapOf<String, Any>(
                                    "kind" to "Variable",
                                    "variableName" to "sourceType"
                            ),
                            "refId" to mapOf<String, Any>(
                                    "kind" to "Variable",
                                    "variableName" to "refId"
                            ),
                            "pagination" to mapOf<String, Any>(
                                    "first" to "75"
                            ),
                            "sync" to mapOf<String, Any>(
                                    "matrix" to mapOf<String, Any>(
                                            "username" to mapOf<String, Any>(
                                                    "kind" to "Variable",
                                                    "variableName" to "matrixUsername"
                                            ),
                                            "password" to mapOf<String, Any>(
                                                    "kind" to "Variable",
                                                    "variableName" to "matrixPassword"
                                            )
                                    )
                            )
                    ), false, null)
            )

            /**
             * If the field is missing or null, readObject yields null and the !! below throws a
             * NullPointerException, because Data declares contactSavedSearch as non-null.
             */
            operator fun invoke(reader: ResponseReader): Data = reader.let {
                val contactSavedSearch = it.readObject<ContactSavedSearch>(RESPONSE_FIELDS[0]) { objectReader ->
                    ContactSavedSearch(objectReader)
                }
                Data(contactSavedSearch = contactSavedSearch!!)
            }
        }
    }

    /**
     * A saved search result: its GraphQL type name plus an optional list of items.
     */
    data class ContactSavedSearch(
        val __typename: String,
        val list: List<ListItem?>?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    // A null list is passed straight to the writer. Inside a list, each null item
                    // is written as a null object through item?.marshaller().
                    writer.writeList(RESPONSE_FIELDS[1], list) { items, listItemWriter ->
                        items?.forEach { item ->
                            listItemWriter.writeObject(item?.marshaller())
                        }
                    }
                }
            }
        }

        companion object {
            /**
             * __typename is declared non-nullable (false) and list nullable (true), which matches
             * the Kotlin types and the !! below.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null,
                            false, null),
                    ResponseField.forList("list", "list", null, true, null)
            )

            operator fun invoke(reader: ResponseReader): ContactSavedSearch = reader.let {
                val __typename = it.readString(RESPONSE_FIELDS[0])
                // Each element is read as an object, so a null element stays null in the resulting
                // List<ListItem?>.
                val list = it.readList<ListItem>(RESPONSE_FIELDS[1]) { listReader ->
                    listReader.readObject<ListItem> { itemReader -> ListItem(itemReader) }
                }
                // A missing __typename throws here; a missing list is kept as null.
                ContactSavedSearch(__typename = __typename!!, list = list)
            }
        }
    }

    /**
     * One entry of the saved search list; only its type name and uid are requested.
     */
    data class ListItem(
        val __typename: String,
        val uid: String?
    ) {
        /**
         * Writes __typename and then uid, the same order the fields are read in invoke.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    writer.writeString(RESPONSE_FIELDS[1], uid)
                }
            }
        }

        // Printed under the schema's type name "List"
        override fun toString(): String = "List(__typename=$__typename, uid=$uid)"

        companion object {
            /**
             * uid is declared nullable (true), so a null or absent uid comes through as null
             * rather than failing.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null,
                            false, null),
                    ResponseField.forString("uid", "uid", null,
                            true, null)
            )

            operator fun invoke(reader: ResponseReader): ListItem = reader.let {
                val __typename = it.readString(RESPONSE_FIELDS[0])
                val uid = it.readString(RESPONSE_FIELDS[1])
                // Only __typename is forced non-null; uid may be null.
                ListItem(__typename = __typename!!, uid = uid)
            }
        }
    }

    companion object {
        /**
         * ${'$'} yields a literal $ so Kotlin does not treat the GraphQL variable names as string
         * templates. trimMargin strips everything up to each |, and then the text is minified.
         * Field names and arguments must stay in step with the RESPONSE_FIELDS arrays above.
         */
        private val QUERY_DOCUMENT = QueryDocumentMinifier.minify("""
        |query MatrixContactSavedSearchByID(${'$'}contactId: ID!, ${'$'}sourceType: String!, ${'$'}refId: ID!, ${'$'}matrixUsername: String!, ${'$'}matrixPassword: String!) {
        |  contactSavedSearch(contactId: ${'$'}contactId, sourceType: ${'$'}sourceType, refId: ${'$'}refId, pagination: {first: 75}, sync: {matrix: {username: ${'$'}matrixUsername, password: ${'$'}matrixPassword}}) {
        |    __typename
        |    list {
        |      __typename
        |      uid
        |    }
        |  }
        |}
        """.trimMargin())

        /**
         * Returns the same name that follows the query keyword in QUERY_DOCUMENT.
         */
        private val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "MatrixContactSavedSearchByID"
        }
    }
}
