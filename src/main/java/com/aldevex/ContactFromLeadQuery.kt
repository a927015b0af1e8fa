/*
 * Builds the GraphQL query operation for an Apollo client that fetches an agent's contacts for a
 * source type and an optional reference, then turns the JSON reply into nested data classes. The
 * three constructor values feed both the variables map and the input marshaller.
 * composeRequestBody hands this operation to OperationRequestBodyComposer. parse hands the reply
 * to a parser that reads it through responseFieldMapper. Reading runs Data, then Agent, Contacts,
 * List, Fragments and AgentContact, each invoke reading its fields by position in its own
 * RESPONSE_FIELDS array. The marshaller methods walk the same tree back out to a writer.
 */
package com.aldevex

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.aldevex.fragment.AgentContact
import com.aldevex.type.CustomType
import okio.ByteString
import java.util.LinkedHashMap

/**
 * refId is an Input, so a value never given (defined false) can be told apart from one given as
 * null. equals and hashCode are built from these same three values.
 */
class ContactFromLeadQuery(
    val agentId: String,
    val sourceType: String,
    val refId: Input<String>
) : Query<ContactFromLeadQuery.Data, ContactFromLeadQuery.Data, Operation.Variables> {
    /**
     * Marked so Java serialization of the query object leaves this anonymous variables object out.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any?> {
            // LinkedHashMap keeps insertion order, so the map lists agentId, sourceType, then
            // refId when present.
            val valueMap: MutableMap<String, Any?> = LinkedHashMap()
            valueMap["agentId"] = this@ContactFromLeadQuery.agentId
            valueMap["sourceType"] = this@ContactFromLeadQuery.sourceType
            // refId is only sent when it was explicitly given
            if (this@ContactFromLeadQuery.refId.defined) {
                valueMap["refId"] = this@ContactFromLeadQuery.refId.value
            }
            return valueMap
        }

        // Writes the same values as valueMap. agentId goes through writeCustom with CustomType.ID,
        // so the adapter registered for the ID scalar encodes it, while sourceType and refId are
        // written as plain strings. An Input that is defined but holds null is still written, as
        // an explicit null.
        override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
            writer.writeCustom("agentId", CustomType.ID, this@ContactFromLeadQuery.agentId)
            writer.writeString("sourceType", this@ContactFromLeadQuery.sourceType)
            if (this@ContactFromLeadQuery.refId.defined) {
                val refIdValue: String? = this@ContactFromLeadQuery.refId.value
                writer.writeString("refId", refIdValue)
            }
        }
    }

    /**
     * Fixed identifier for this operation; it does not change with the variable values.
     */
    override fun operationId(): String =
            "6754b84d9a0f9f19f41bdf93024fca805a295f3ce61c4313bab45b4c2c09121b"

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun wrapData(data: Data?): Data? = data

    override fun name(): OperationName = OPERATION_NAME

    override fun variables(): Operation.Variables = variables

    /**
     * Uses the default scalar adapters, so a custom adapter for the ID scalar is only applied
     * through the overload that takes adapters.
     */
    override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
    /**
     * Every parse overload ends here: the ByteString forms wrap the bytes in a Buffer, and the
     * forms without adapters pass ScalarTypeAdapters.DEFAULT.
     */
    override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
    override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
    override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

    /**
     * The flags ask for no automatic persisted query and for the full query document in the body.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
            OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    /**
     * Returns a new DataMapper on each call; the mapper holds no state.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = DataMapper()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContactFromLeadQuery) return false
        if (agentId != other.agentId) return false
        if (sourceType != other.sourceType) return false
        if (refId != other.refId) return false
        return true
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier combination of the three values, matching the fields compared in
        // equals.
        var result = agentId?.hashCode() ?: 0
        result = 31 * result + (sourceType?.hashCode() ?: 0)
        result = 31 * result + (refId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "ContactFromLeadQuery(agentId=$agentId, sourceType=$sourceType, refId=$refId)"

    /**
     * The list and each of its entries may be null; a null entry is passed to writeObject as null
     * when marshalling.
     */
    data class Contacts(
        val __typename: String,
        val list: kotlin.collections.List<List?>?
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeList(RESPONSE_FIELDS[1], list) { value, listItemWriter ->
                        value?.forEach { value_ ->
                            listItemWriter.writeObject(value_?.marshaller())
                        }
                    }
        }

        companion object {
            /**
             * The boolean in each ResponseField is its optional flag: __typename must be present,
             * while list may be null.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forList("list", "list", null, true, null))

            /**
             * readString result is forced with !!, so a reply missing __typename throws here
             * instead of producing a Contacts.
             */
            operator fun invoke(reader: ResponseReader): Contacts =
                Contacts(
                        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                        list = reader.readList<List>(RESPONSE_FIELDS[1]) { reader ->
                                    reader.readObject<List> { reader ->
                                        List.invoke(reader)
                                    }
                                }
                )
        }
    }

    /**
     * agent is nullable, so a reply whose agent is null still maps to a Data with agent set to
     * null.
     */
    data class Data(
        val agent: Agent?
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeObject(RESPONSE_FIELDS[0], agent?.marshaller())
        }

        companion object {
            /**
             * The id argument is a reference to the agentId variable, not a literal, and is
             * resolved from the variables at request time.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forObject("agent", "agent", mapOf<String, Any>(
                    "id" to mapOf<String, Any>(
                            "kind" to "Variable",
                            "variableName" to "agentId"
                    )
            ), true, null))

            operator fun invoke(reader: ResponseReader): Data =
                Data(
                        agent = reader.readObject<Agent>(RESPONSE_FIELDS[0]) { reader ->
                            Agent.invoke(reader)
                        }
                )
        }
    }

    /**
     * contacts is non-null, unlike Data.agent, so an agent object without contacts cannot be
     * built.
     */
    data class Agent(
        val __typename: String,
        val contacts: Contacts
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeObject(RESPONSE_FIELDS[1], contacts.marshaller())
        }

        companion object {
            /**
             * sourceType and refId are passed by variable reference, while the page size is a
             * literal that must stay equal to the first: 75 in QUERY_DOCUMENT.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forObject("contacts", "contacts", mapOf<String, Any>(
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
                    )
            ), false, null))

            /**
             * The !! after readObject throws if the contacts object is missing or null in the
             * reply.
             */
            operator fun invoke(reader: ResponseReader): Agent =
                Agent(
                        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                        contacts = reader.readObject<Contacts>(RESPONSE_FIELDS[1]) { reader ->
                            Contacts.invoke(reader)
                        }!!
                )
        }
    }

    /**
     * One contact entry; its name hides Kotlin's List inside this class, so Contacts spells out
     * kotlin.collections.List for its own field type.
     */
    data class List(
        val __typename: String,
        val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // Fragment fields are written into the same writer as __typename, so they land at the
            // same level of the entry object.
            fragments.marshaller().marshal(writer)
        }

        data class Fragments(
            val agentContact: AgentContact
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
                writer.writeFragment(agentContact.marshaller())
            }

            companion object {
                /**
                 * The fragment field is keyed on __typename, and readFragment reads the
                 * AgentContact fields from the same object the entry's __typename came from.
                 */
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                        ResponseField.forFragment("__typename", "__typename", null))

                /**
                 * The !! throws if readFragment returns null for this entry.
                 */
                operator fun invoke(reader: ResponseReader): Fragments =
                    Fragments(
                            agentContact = reader.readFragment<AgentContact>(RESPONSE_FIELDS[0]) { reader ->
                                AgentContact.invoke(reader)
                            }!!
                    )
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("__typename", "__typename", null, false, null))

            /**
             * Reads __typename through the first field, then builds Fragments from the same
             * reader, so both read from the one entry object.
             */
            operator fun invoke(reader: ResponseReader): List =
                List(
                        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                        fragments = Fragments.invoke(reader)
                )
        }
    }

    /**
     *  Reads the query response into [Data].
     */
    class DataMapper : ResponseFieldMapper<Data> {
        override fun map(responseReader: ResponseReader): Data {
            return Data.invoke(responseReader)
        }
    }

    companion object {
        /**
         * Minified once, when the companion object is first loaded. The AgentContact fragment text
         * is part of the same string, so the spread in list resolves within this one document.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                "query ContactFromLead(\$agentId: ID!, \$sourceType: String!, \$refId: String) {\n" +
                "  agent(id: \$agentId) {\n" +
                "    __typename\n" +
                "    contacts(sourceType: \$sourceType, refId: \$refId, pagination: {first: 75}) {\n" +
                "      __typename\n" +
                "      list {\n" +
                "        __typename\n" +
                "        ...AgentContact\n" +
                "      }\n" +
                "    }\n" +
                "  }\n" +
                "}\n" +
                "fragment AgentContact on Contact {\n" +
                "  __typename\n" +
                "  id\n" +
                "  firstName\n" +
                "  lastName\n" +
                "  sources {\n" +
                "    __typename\n" +
                "    sourceType\n" +
                "  }\n" +
                "}")
        /**
         * Supplies the name that name() returns for this operation.
         */
        private val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String {
            return "ContactFromLead"

            }
        }
    }
}
