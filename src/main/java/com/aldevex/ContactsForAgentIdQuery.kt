/*
 * Builds and decodes an Apollo GraphQL query that loads one agent, its ShortAgent fields and one
 * page of at most 50 of its contacts, sorted by last name ascending and starting after an optional
 * cursor. Apollo gets the variables, the minified document and the id from this object, and
 * OperationRequestBodyComposer turns them into the request body. Parsing goes through
 * SimpleOperationResponseParser, which calls responseFieldMapper. Data then reads Agent, Agent
 * reads Contacts, and Contacts reads PageInfo and each List item. Each companion invoke reads
 * fields in the order of its FIELDS array, and each marshaller writes the same tree back in that
 * order.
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
import com.apollographql.apollo.api.internal.ResponseWriter
import com.aldevex.fragment.AgentContact
import com.aldevex.fragment.ShortAgent
import com.aldevex.type.CustomType
import okio.ByteString

/**
 * The query has two arguments: agentId is always sent, and cursor is sent only when it is defined,
 * so both Input.absent() and an explicit null are possible.
 */
class ContactsForAgentIdQuery(
  val agentId: String,
  val cursor: Input<Any?>
) : Query<ContactsForAgentIdQuery.Data, ContactsForAgentIdQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
      override fun marshal(writer: InputFieldWriter) {
        writer.writeCustom("agentId", CustomType.ID, this@ContactsForAgentIdQuery.agentId)
        // An undefined cursor is left out of the request, and the document's default (= null) then
        // applies; a defined cursor whose value is null is written as an explicit null.
        if (cursor.defined) {
          writer.writeCustom("cursor", CustomType.CURSOR, cursor.value)
        }
      }
    }

    // This map mirrors marshal: it always holds agentId, and it holds cursor only when cursor is
    // defined.
    override fun valueMap(): Map<String, Any?> {
      val valueMap = mutableMapOf<String, Any?>()
      valueMap["agentId"] = agentId
      if (cursor.defined) {
        valueMap["cursor"] = cursor.value
      }
      return valueMap
    }
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * This fixed id goes with the document into OperationRequestBodyComposer, together with the
   * autoPersist flag.
   */
  override fun operationId(): String = "6b9de58fdd810617904896a50f40720e9c6fa17554650ab8928d31a543ca1f8b"

  override fun composeRequestBody(autoPersist: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, autoPersist, withQueryDocument, scalarTypeAdapters)

  /**
   * autoPersist is false and withQueryDocument is true here, so the body carries the full minified
   * document.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, false, true,
      scalarTypeAdapters)

  override fun variables(): Operation.Variables = variables

  override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  /**
   * The bytes are wrapped in a Buffer so that every parse overload ends up in the BufferedSource
   * version.
   */
  override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

  /**
   * Data(it) reads the root object; a null agent field gives Data(agent = null).
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data(it) }

  /**
   * The raw and wrapped data types are both Data, so no conversion is needed.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Equality uses only the two arguments, so queries built with the same agentId and an equal
   * cursor Input compare equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ContactsForAgentIdQuery) return false

    return agentId == other.agentId &&
        cursor == other.cursor
  }

  /**
   * The two field hashes are combined with the usual factor of 31, which matches equals.
   */
  override fun hashCode(): Int {
    var result = agentId.hashCode()
    result = 31 * result + cursor.hashCode()
    return result
  }

  override fun toString(): String =
      "ContactsForAgentIdQuery(agentId=$agentId, cursor=$cursor)"

  /**
   * agent is null when the server returns no agent for the id.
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
       * The argument map binds the GraphQL id argument to the agentId variable instead of a
       * literal value.
       */
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("agent", "agent", mapOf("id" to mapOf("kind" to "Variable", "variableName" to "agentId")),
          true, null)
      )

      operator fun invoke(reader: ResponseReader): Data {
        val agent = reader.readObject(FIELDS[0]) { reader ->
          Agent(reader)
        }

        return Data(
          agent = agent
        )
      }
    }
  }

  data class Agent(
    val __typename: String,
    val contacts: Contacts,
    val fragments: Fragments
  ) {
    /**
     * The agent's own fields are written first, and then the ShortAgent fragment fields are
     * written at the same level, not as a nested object.
     */
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(FIELDS[0], __typename)
        writer.writeObject(FIELDS[1], contacts.marshaller())
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val shortAgent: ShortAgent
    ) {
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(shortAgent.createMarshaller())
        }
      }

      companion object {
        private val FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // The fragment is read from the same reader as its parent. The !! throws if readFragment
          // returns null.
          val shortAgent = reader.readFragment(FIELDS[0]) { reader ->
            ShortAgent.parse(reader)
          }!!

          return Fragments(
            shortAgent = shortAgent
          )
        }
      }
    }

    companion object {
      /**
       * The contacts arguments hard-code first: 50 and the LAST_NAME ASC ordering. after is bound
       * to the cursor variable, so these values must match QUERY_DOCUMENT.
       */
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("contacts", "contacts", mapOf("pagination" to mapOf("first" to "50", "after" to
              mapOf("kind" to "Variable", "variableName" to "cursor")), "orderBy" to mapOf("direction" to "ASC",
              "field" to "LAST_NAME")), false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Agent {
        // __typename and contacts are declared non-null, so the !! makes a missing value fail
        // parsing with an exception.
        val __typename = reader.readString(FIELDS[0])!!
        val contacts = reader.readObject(FIELDS[1]) { reader ->
          Contacts(reader)
        }!!

        // Fragments reads from the agent reader itself, because fragment fields sit beside the
        // agent's own fields in the JSON.
        val fragments = Fragments.invoke(reader)

        return Agent(
          __typename = __typename,
          contacts = contacts,
          fragments = fragments
        )
      }
    }
  }

  /**
   * The item type is also named List, so the outer collection type is written as
   * kotlin.collections.List to avoid the name clash.
   */
  data class Contacts(
    val __typename: String,
    val pageInfo: PageInfo,
    val list: kotlin.collections.List<List?>?
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(FIELDS[0], __typename)
        writer.writeObject(FIELDS[1], pageInfo.marshaller())
        // A null list is written as null, and a null item inside the list is written as a null
        // object.
        writer.writeList(FIELDS[2], list) { value, listItemWriter ->
          value?.forEach { value_ -> listItemWriter.writeObject(value_?.marshaller()) }
        }
      }
    }

    companion object {
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("pageInfo", "pageInfo", null, false, null),
          ResponseField.forList("list", "list", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Contacts {
        val __typename = reader.readString(FIELDS[0])!!
        val pageInfo = reader.readObject(FIELDS[1]) { reader_ ->
          PageInfo(reader_)
        }!!

        // Both the list and its items can be null, so a page with no contacts may give null, an
        // empty list, or entries that are null.
        val list = reader.readList(FIELDS[2]) { reader_ ->
          reader_.readObject { reader_ -> List(reader_) }
        }

        return Contacts(
          __typename = __typename,
          pageInfo = pageInfo,
          list = list
        )
      }
    }
  }

  data class PageInfo(
    val __typename: String,
    val hasNextPage: Boolean,
    val endCursor: Any?
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(FIELDS[0], __typename)
        writer.writeBoolean(FIELDS[1], hasNextPage)
        // writeCustom needs a CustomTypeField, so the field is cast; its CURSOR type selects the
        // scalar adapter.
        writer.writeCustom(FIELDS[2] as ResponseField.CustomTypeField, endCursor)
      }
    }

    companion object {
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forBoolean("hasNextPage", "hasNextPage", null, false, null),
          ResponseField.forCustomType("endCursor", "endCursor", null, true, CustomType.CURSOR, null)
      )

      operator fun invoke(reader: ResponseReader): PageInfo {
        val __typename = reader.readString(FIELDS[0])!!
        val hasNextPage = reader.readBoolean(FIELDS[1])!!
        // The CURSOR adapter in the ScalarTypeAdapters passed to parse decodes the value;
        // endCursor is nullable and may be null.
        val endCursor = reader.readCustomType<Any>(FIELDS[2] as ResponseField.CustomTypeField)

        return PageInfo(
          __typename = __typename,
          hasNextPage = hasNextPage,
          endCursor = endCursor
        )
      }
    }
  }

  /**
   * Each List is one contact entry: its typename plus its AgentContact fragment data.
   */
  data class List(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val agentContact: AgentContact
    ) {
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          // AgentContact writes its own fields at the item level, which matches how
          // Fragments.invoke reads them from the item reader.
          writer.writeFragment(agentContact.marshaller())
        }
      }

      companion object {
        private val FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // The !! means the parse throws if readFragment returns null for this contact.
          val agentContact = reader.readFragment(FIELDS[0]) { reader ->
            AgentContact(reader)
          }!!

          return Fragments(
            agentContact = agentContact
          )
        }
      }
    }

    companion object {
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Like Agent, this reads only FIELDS[0] directly and passes the same reader to Fragments for
       * the fragment fields.
       */
      operator fun invoke(reader: ResponseReader): List {
        val __typename = reader.readString(FIELDS[0])!!
        val fragments = Fragments.invoke(reader)

        return List(
          __typename = __typename,
          fragments = fragments
        )
      }
    }
  }

  companion object {
    /**
     * ${'$'} and \$ both produce a literal $, so the GraphQL variables are not treated as Kotlin
     * string templates. The document is minified once, when the companion is initialised.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query ContactsForAgentId(${'$'}agentId: ID!, \$cursor: Cursor = null) {\n" +
        "  agent(id: ${'$'}agentId) {\n" +
        "    __typename\n" +
        "    ...ShortAgent\n" +
        "    contacts(pagination: {first: 50, after: ${'$'}cursor}, orderBy: {direction: ASC, field: LAST_NAME}) {\n" +
        "      __typename\n" +
        "      pageInfo {\n" +
        "        __typename\n" +
        "        hasNextPage\n" +
        "        endCursor\n" +
        "      }\n" +
        "      list {\n" +
        "        __typename\n" +
        "        ...AgentContact\n" +
        "      }\n" +
        "    }\n" +
        "  }\n" +
        "}\n" +
        "fragment ShortAgent on Agent {\n" +
        "  __typename\n" +
        "  firstName\n" +
        "  lastName\n" +
        "  username\n" +
        "  id\n" +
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
        "}"
    )

    /**
     * This name must match the operation name declared in QUERY_DOCUMENT.
     */
    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "ContactsForAgentId"
    }
  }
}
