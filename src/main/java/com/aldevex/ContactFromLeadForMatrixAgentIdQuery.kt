/*
 * Defines a single GraphQL query that fetches one agent by ID and that agent's contacts, and maps
 * the JSON reply into nested immutable types. The contacts are filtered by source type and
 * reference ID and synced with optional matrix credentials. A caller builds the query from its
 * five inputs, and the variables object turns them into request JSON. composeRequestBody adds the
 * minified document, and parse feeds the reply through the Data, Agent, Contacts and List readers,
 * which hand each contact entry to the AgentContact fragment. Each type also has a marshaller that
 * writes it back out in the same field order it was read.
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
import com.apollographql.apollo.api.internal.ResponseWriter
import com.aldevex.fragment.AgentContact
import com.aldevex.type.CustomType
import okio.ByteString

/**
 * agentId and sourceType match the document's required variables, while the three Input values
 * match its nullable ones.
 */
class ContactFromLeadForMatrixAgentIdQuery(
  val agentId: String,
  val sourceType: String,
  val refId: Input<String>,
  val matrixUsername: Input<String>,
  val matrixPassword: Input<String>
) : Query<ContactFromLeadForMatrixAgentIdQuery.Data, ContactFromLeadForMatrixAgentIdQuery.Data, Operation.Variables> {
  // Optional inputs are only sent when they were defined.
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // agentId goes through the ID custom type, so the scalar adapters given to composeRequestBody
    // decide how it is encoded.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
        writer.writeCustom("agentId", CustomType.ID, agentId)
        writer.writeString("sourceType", sourceType)
        // An Input that is defined but holds null still takes this branch and writes an explicit
        // null, while an absent Input leaves the key out entirely.
        if (refId.defined) {
          writer.writeString("refId", refId.value)
        }
        if (matrixUsername.defined) {
          writer.writeString("matrixUsername", matrixUsername.value)
        }
        if (matrixPassword.defined) {
          writer.writeString("matrixPassword", matrixPassword.value)
        }
    }

    // Builds the same keys as marshaller so both views of the variables agree; the response reader
    // looks up the Variable references in the FIELDS argument maps here.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().also {
        it["agentId"] = this@ContactFromLeadForMatrixAgentIdQuery.agentId
        it["sourceType"] = this@ContactFromLeadForMatrixAgentIdQuery.sourceType
        if (this@ContactFromLeadForMatrixAgentIdQuery.refId.defined) {
          it["refId"] = this@ContactFromLeadForMatrixAgentIdQuery.refId.value
        }
        if (this@ContactFromLeadForMatrixAgentIdQuery.matrixUsername.defined) {
          it["matrixUsername"] = this@ContactFromLeadForMatrixAgentIdQuery.matrixUsername.value
        }
        if (this@ContactFromLeadForMatrixAgentIdQuery.matrixPassword.defined) {
          it["matrixPassword"] = this@ContactFromLeadForMatrixAgentIdQuery.matrixPassword.value
        }
    }
  }

  override fun name(): OperationName = operationName

  override fun queryDocument(): String = query

  /**
   * Returns one fixed ID for every instance, whatever its arguments.
   */
  override fun operationId(): String = DOCUMENT_ID

  /**
   * Every parsed reply is built through Data.invoke, starting from the root response object.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data.invoke(it) }

  /**
   * Data passes through unchanged, so the raw and wrapped data types are the same Data.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  /**
   * Shortcut with the library's default adapters; it ends in the composer with autoPersist false
   * and the full document included.
   */
  override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  /**
   * A ByteString is copied into a new Buffer, so every overload ends in the BufferedSource parser.
   */
  override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

  /**
   * The flags go straight to the library composer, which decides from them how the operation ID
   * and the document text appear in the body.
   */
  override fun composeRequestBody(autoPersist: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, autoPersist, withQueryDocument, scalarTypeAdapters)

  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  /**
   * Equality covers all five inputs and hashCode mixes the same five, so two queries built with
   * the same arguments compare equal and hash alike.
   */
  override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ContactFromLeadForMatrixAgentIdQuery) return false
      if (this.agentId != other.agentId) return false
      if (this.sourceType != other.sourceType) return false
      if (this.refId != other.refId) return false
      if (this.matrixUsername != other.matrixUsername) return false
      if (this.matrixPassword != other.matrixPassword) return false
      return true
  }

  /**
   * This is a multiply-by-31 mix: if every field hashed to 1, the steps would give 1, 32, 993,
   * 30784 and 954305. Larger hashes wrap on Int overflow without error.
   */
  override fun hashCode(): Int {
      var result = agentId.hashCode()
      result = result * 31 + sourceType.hashCode()
      result = result * 31 + refId.hashCode()
      result = result * 31 + matrixUsername.hashCode()
      result = result * 31 + matrixPassword.hashCode()
      return result
  }

  override fun toString(): String = "ContactFromLeadForMatrixAgentIdQuery(agentId=${this.agentId}, sourceType=${this.sourceType}, refId=${this.refId}, matrixUsername=${this.matrixUsername}, matrixPassword=${this.matrixPassword})"

  /**
   * Root of the reply; a null agent in the JSON becomes Data with agent null rather than an error.
   */
  data class Data(
    val agent: Agent?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeObject(FIELDS[0], agent?.marshaller())
        }
    }

    companion object {
      /**
       * The id argument points at the agentId variable by name, so renaming it here, in valueMap
       * or in the document must happen in all three places.
       */
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("agent", "agent", mapOf("id" to mapOf("kind" to "Variable", "variableName" to "agentId")), true, null)
      )

      operator fun invoke(reader: ResponseReader): Data {
        // readObject runs the block only for a non-null object, so agent stays null without
        // Agent.invoke being called.
        val agent = reader.readObject<Agent>(FIELDS[0]) { Agent.invoke(it) }
        return Data(agent)
      }
    }
  }

  data class Agent(
    val __typename: String,
    val contacts: Contacts
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(FIELDS[0], this@Agent.__typename)
          writer.writeObject(FIELDS[1], this@Agent.contacts.marshaller())
        }
    }

    companion object {
      /**
       * The contacts argument map mirrors the document: nested sync credentials, sourceType, refId
       * and a fixed page size of 75 written as a string. Changing the page size means editing both
       * this map and the query text.
       */
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("contacts", "contacts", mapOf("sync" to mapOf("matrix" to mapOf("username" to mapOf("kind" to "Variable", "variableName" to "matrixUsername"), "password" to mapOf("kind" to "Variable", "variableName" to "matrixPassword"))), "sourceType" to mapOf("kind" to "Variable", "variableName" to "sourceType"), "refId" to mapOf("kind" to "Variable", "variableName" to "refId"), "pagination" to mapOf("first" to "75")), false, null)
      )

      operator fun invoke(reader: ResponseReader): Agent {
        // These fields are marked non-null, so a null here fails with a NullPointerException from
        // the !! instead of producing a partial Agent.
        val __typename = reader.readString(FIELDS[0])!!
        val contacts = reader.readObject<Contacts>(FIELDS[1]) { Contacts.invoke(it) }!!
        return Agent(__typename, contacts)
      }
    }
  }

  /**
   * Both the list and each entry may be null, so a missing list and an empty list stay distinct.
   */
  data class Contacts(
    val __typename: String,
    val list: kotlin.collections.List<List?>?
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(FIELDS[0], this@Contacts.__typename)
          // Nothing is written for a null list, and null entries are written as null objects so
          // positions are kept.
          writer.writeList(FIELDS[1], this@Contacts.list) { list, listItemWriter ->
            if (list != null) {
              list.forEach {
                listItemWriter.writeObject(it?.marshaller())
              }
            }
          }
        }
    }

    companion object {
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forList("list", "list", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Contacts {
        val __typename = reader.readString(FIELDS[0])!!
        // Each item is read as an object; null JSON entries come back as null elements of the
        // returned list.
        val list = reader.readList<List>(FIELDS[1]) { listItemReader ->
          listItemReader.readObject<List> { List.invoke(it) }
        }
        return Contacts(__typename, list)
      }
    }
  }

  /**
   * Named after the GraphQL field, this class shadows Kotlin's List inside the query, which is why
   * Contacts spells out kotlin.collections.List.
   */
  data class List(
    val __typename: String,
    val fragments: List.Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(FIELDS[0], this@List.__typename)
          // Fragment fields are written into the same writer, flattening them onto this entry's
          // object just as they were read.
          fragments.marshaller().marshal(writer)
        }
    }

    companion object {
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): List {
        val __typename = reader.readString(FIELDS[0])!!
        // The fragment reads from this entry's own reader, because the AgentContact fields sit on
        // the same JSON object as __typename rather than under a nested key.
        val fragments = Fragments.invoke(reader)
        return List(__typename, fragments)
      }
    }

    data class Fragments(
      val agentContact: AgentContact
    ) {
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
          override fun marshal(writer: ResponseWriter) {
            writer.writeFragment(this@Fragments.agentContact.marshaller())
          }
      }

      companion object {
        private val FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // A null fragment result is forced with !!, so parsing the entry fails if AgentContact
          // cannot be read from it.
          val agentContact = reader.readFragment<AgentContact>(FIELDS[0]) { AgentContact.invoke(it) }!!
          return Fragments(agentContact)
        }
      }
    }
  }

  companion object {
    private const val DOCUMENT_ID: String = "da619b97b03565e12e58d430969ae7c19617abb9eef7e6e4c6f177be3015fd05"

    /**
     * Minified once per class load; the text must stay in step with every FIELDS array and both
     * variable views, because the readers expect exactly the fields and arguments it selects.
     */
    private val query: String = QueryDocumentMinifier.minify(
        """
        |query ContactFromLeadForMatrixAgentId(${'$'}agentId: ID!, ${'$'}sourceType: String!, ${'$'}refId: String, ${'$'}matrixUsername: String, ${'$'}matrixPassword: String) {
        |  agent(id: ${'$'}agentId) {
        |    __typename
        |    contacts(sync: {matrix: {username: ${'$'}matrixUsername, password: ${'$'}matrixPassword}}, sourceType: ${'$'}sourceType, refId: ${'$'}refId, pagination: {first: 75}) {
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
      """.trimMargin("|")
    )

    /**
     * The name reported by name(), identical to the operation name in the document text.
     */
    private val operationName: OperationName = object : OperationName {
      override fun name(): String = "ContactFromLeadForMatrixAgentId"
    }

  }
}
