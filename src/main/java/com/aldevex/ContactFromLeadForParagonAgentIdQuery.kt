/*
 * Defines a GraphQL query that fetches one agent's contacts and maps the JSON reply into nested
 * Kotlin data classes. The request sends a source type, an optional reference id and optional
 * username and password values that feed a sync argument. The constructor values become the
 * operation's variables, which Apollo's request composer reads through valueMap and marshaller
 * together with the minified query document. On the way back, parse hands the reply to
 * SimpleOperationResponseParser, which starts at responseFieldMapper; then Data, Agent, Contacts,
 * List and Fragments each read their fields by index from their own RESPONSE_FIELDS array. Each
 * marshaller writes those same fields back in the same order.
 */
package com.aldevex

import com.apollographql.apollo.api.Input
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
import com.aldevex.fragment.AgentContact
import com.aldevex.type.CustomType
import okio.ByteString

/**
 * agentId and sourceType are always sent. Each Input parameter is sent only when it is defined, so
 * an undefined Input leaves the variable out entirely, while a defined Input holding null is still
 * sent with a null value.
 */
public data class ContactFromLeadForParagonAgentIdQuery(
  public val agentId: String,
  public val sourceType: String,
  public val refId: Input<String>,
  public val paragonUsername: Input<String>,
  public val paragonPassword: Input<String>
) : Query<ContactFromLeadForParagonAgentIdQuery.Data, ContactFromLeadForParagonAgentIdQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    public override fun valueMap(): Map<String, Any?> {
      // A new map is built on each call, with keys in the order of the code: agentId, sourceType,
      // then any defined optionals.
      val result = mutableMapOf<String, Any?>()
      result.put("agentId", this@ContactFromLeadForParagonAgentIdQuery.agentId)
      result.put("sourceType", this@ContactFromLeadForParagonAgentIdQuery.sourceType)
      // For example, if refId is absent and both credentials are defined, the map ends with four
      // keys and has no refId entry.
      if (this@ContactFromLeadForParagonAgentIdQuery.refId.defined) 
          result.put("refId", this@ContactFromLeadForParagonAgentIdQuery.refId.value)
      if (this@ContactFromLeadForParagonAgentIdQuery.paragonUsername.defined) 
          result.put("paragonUsername", this@ContactFromLeadForParagonAgentIdQuery.paragonUsername.value)
      if (this@ContactFromLeadForParagonAgentIdQuery.paragonPassword.defined) 
          result.put("paragonPassword", this@ContactFromLeadForParagonAgentIdQuery.paragonPassword.value)

      return result
    }

    public override fun marshaller(): InputFieldMarshaller =
        object : InputFieldMarshaller {
      public override fun marshal(writer: InputFieldWriter) {
        // agentId goes through the ID custom scalar rather than writeString, which matches the ID!
        // type in the query document. Any scalar adapter registered for ID therefore controls how
        // it is encoded.
        writer.writeCustom("agentId", CustomType.ID,
            this@ContactFromLeadForParagonAgentIdQuery.agentId)
        writer.writeString("sourceType", this@ContactFromLeadForParagonAgentIdQuery.sourceType)
        // These presence checks match valueMap, so the written JSON variables and the map always
        // contain the same keys.
        if (this@ContactFromLeadForParagonAgentIdQuery.refId.defined) {
          writer.writeString("refId", this@ContactFromLeadForParagonAgentIdQuery.refId.value)
        }
        if (this@ContactFromLeadForParagonAgentIdQuery.paragonUsername.defined) {
          writer.writeString("paragonUsername",
              this@ContactFromLeadForParagonAgentIdQuery.paragonUsername.value)
        }
        if (this@ContactFromLeadForParagonAgentIdQuery.paragonPassword.defined) {
          writer.writeString("paragonPassword",
              this@ContactFromLeadForParagonAgentIdQuery.paragonPassword.value)
        }
      }
    }
  }

  /**
   * Returns a constant string that does not depend on any variable value.
   */
  public override fun operationId(): String =
      "0b03071667a52fabaa75107077769b9d4441c3cb331abeb1fb75508e045b2831"

  public override fun queryDocument(): String = QUERY_DOCUMENT

  public override fun name(): OperationName = OPERATION_NAME

  public override fun variables(): Operation.Variables = variables

  /**
   * Fills in ScalarTypeAdapters.DEFAULT and calls the overload below, which includes the full
   * query document and turns off automatic persisted queries.
   */
  override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  /**
   * The four parse overloads chain together: a ByteString is wrapped in an okio Buffer, and
   * missing adapters become DEFAULT. Every path ends in SimpleOperationResponseParser.parse with
   * this operation.
   */
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

  /**
   * The parsed Data is returned unchanged, with no wrapper.
   */
  public override fun wrapData(data: Data?): Data? = data

  /**
   * The parser calls this with the root reader of the response, so parsing begins at Data.invoke.
   */
  public override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Both flags come from the caller; the overload below fixes them to false and true.
   */
  public override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = autoPersistQueries,
    withQueryDocument = withQueryDocument,
    scalarTypeAdapters = scalarTypeAdapters
  )

  public override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = scalarTypeAdapters
  )

  public data class Data(
    public val agent: Agent?
  ) : Operation.Data {
    // When agent is null, null is passed to writeObject, so the agent field is written as null.
    public override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
      writer.writeObject(RESPONSE_FIELDS[0], agent?.marshaller())
    }

    public companion object {
      /**
       * The id argument of agent is bound to the agentId variable. optional = true allows a null
       * agent.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject(
          responseName = "agent",
          fieldName = "agent",
          arguments = mapOf<String, Any?>("id" to mapOf<String, Any?>("kind" to "Variable",
              "variableName" to "agentId")),
          optional = true,
          conditions = null
        )
      )

      /**
       * agent has no !! here, so Data can hold a null agent, unlike the non-null fields read
       * below.
       */
      public operator fun invoke(reader: ResponseReader): ContactFromLeadForParagonAgentIdQuery.Data {
        return Data(
          agent = reader.readObject<Agent>(RESPONSE_FIELDS[0]) { reader ->
        Agent(reader)
          }
        )
      }
    }
  }

  public data class Agent(
    public val __typename: String,
    public val contacts: Contacts
  ) {
    public fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], contacts.marshaller())
    }

    public companion object {
      /**
       * Index 0 is __typename and index 1 is contacts; invoke and marshaller both depend on this
       * order. The contacts arguments mirror the query document: a nested sync object built from
       * the paragonUsername and paragonPassword variables, plus sourceType and refId, and a
       * literal pagination first of 75 that no constructor value changes.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null), 
        ResponseField.forObject(
          responseName = "contacts",
          fieldName = "contacts",
          arguments = mapOf<String, Any?>("sync" to mapOf<String, Any?>("paragon" to
              mapOf<String, Any?>("username" to mapOf<String, Any?>("kind" to "Variable", "variableName"
              to "paragonUsername"), "password" to mapOf<String, Any?>("kind" to "Variable",
              "variableName" to "paragonPassword"))), "sourceType" to mapOf<String, Any?>("kind" to
              "Variable", "variableName" to "sourceType"), "refId" to mapOf<String, Any?>("kind" to
              "Variable", "variableName" to "refId"), "pagination" to mapOf<String, Any?>("first" to
              "75")),
          optional = false,
          conditions = null
        )
      )

      /**
       * The !! on each field throws NullPointerException if __typename or contacts comes back
       * null, in line with optional = false for contacts.
       */
      public operator fun invoke(reader: ResponseReader): Agent {
        return Agent(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          contacts = reader.readObject<Contacts>(RESPONSE_FIELDS[1]) { reader ->
            Contacts(reader)
          }!!
        )
      }
    }
  }

  /**
   * Both the list itself and each element in it may be null.
   */
  public data class Contacts(
    public val __typename: String,
    public val list: kotlin.collections.List<List?>?
  ) {
    public fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // When list is null, value?.forEach writes no items. A null element is passed on as a null
      // object.
      writer.writeList(RESPONSE_FIELDS[1], list) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value?.marshaller())
        }
      }
    }

    public companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null), 
        ResponseField.forList(
          responseName = "list",
          fieldName = "list",
          arguments = null,
          optional = true,
          conditions = null
        )
      )

      /**
       * Each item is read with readObject through List.invoke, and null items keep their place in
       * the result.
       */
      public operator fun invoke(reader: ResponseReader): Contacts {
        return Contacts(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          list = reader.readList<List>(RESPONSE_FIELDS[1]) { reader ->
        reader.readObject<List> { reader ->
          List(reader)
        }
          }
        )
      }
    }
  }

  /**
   * This nested List shadows kotlin.collections.List inside the query class, which is why Contacts
   * spells out the full name for its field type.
   */
  public data class List(
    public val __typename: String,
    public val fragments: Fragments
  ) {
    public fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment's fields are written onto the same writer instead of a nested object, so
      // AgentContact's fields sit beside __typename in one JSON object.
      fragments.marshaller().marshal(writer)
    }

    public companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null), 
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Fragments is built from this same reader, so the fragment fields are read from the same
       * list element as __typename.
       */
      public operator fun invoke(reader: ResponseReader): List {
        return List(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments(reader)
        )
      }
    }

    public data class Fragments(
      public val agentContact: AgentContact
    ) {
      public fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
          writer ->
        writer.writeFragment(agentContact.marshaller())
      }

      public companion object {
        /**
         * The fragment entry is keyed on __typename.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The !! throws if readFragment returns null for an element, so every element must carry
         * the AgentContact fields.
         */
        public operator fun invoke(reader: ResponseReader): Fragments {
          return Fragments(
            agentContact = reader.readFragment<AgentContact>(RESPONSE_FIELDS[0]) { reader ->
              AgentContact(reader)
            }!!
          )
        }
      }
    }
  }

  public companion object {
    /**
     * The document is minified once when the class loads. The ${'$'} escapes place literal dollar
     * signs for the GraphQL variables inside the Kotlin raw string, and trimMargin strips
     * everything up to each |. The AgentContact fragment is sent in the same document and selects
     * id, firstName, lastName and sources.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
        |query ContactFromLeadForParagonAgentId(${'$'}agentId: ID!, ${'$'}sourceType: String!, ${'$'}refId: String, ${'$'}paragonUsername: String, ${'$'}paragonPassword: String) {
        |  agent(id: ${'$'}agentId) {
        |    __typename
        |    contacts(sync: {paragon: {username: ${'$'}paragonUsername, password: ${'$'}paragonPassword}}, sourceType: ${'$'}sourceType, refId: ${'$'}refId, pagination: {first: 75}) {
        |      __typename
        |      list {
        |        __typename
        |        ...AgentContact
        |      }
        |    }
        |  }
        |}
        |fragment AgentContact on Contact {
        |  __typename
        |  id
        |  firstName
        |  lastName
        |  sources {
        |    __typename
        |    sourceType
        |  }
        |}
      """.trimMargin()
    )

    /**
     * This name matches the operation name declared at the top of the query document.
     */
    private val OPERATION_NAME: OperationName = object : OperationName {
      public override fun name(): String = "ContactFromLeadForParagonAgentId"
    }
  }
}
