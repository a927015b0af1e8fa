/*
 * Defines one Apollo GraphQL query that loads an agent and one page of up to 50 of that agent's
 * contacts, ordered by last name ascending, with optional Paragon username and password passed as
 * sync arguments. The constructor inputs become request variables through the variables object.
 * composeRequestBody pairs those variables with QUERY_DOCUMENT. A response goes through parse and
 * responseFieldMapper into Data, which reads Agent, then Contacts, then PageInfo and each List
 * entry from the same ResponseReader tree. The ShortAgent and AgentContact fragment fields are
 * read from the same JSON object as their parent, not from a nested one.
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
import com.aldevex.fragment.ShortAgent
import com.aldevex.type.CustomType
import okio.ByteString

// The query succinctly summarized looks as follows:
//
//     query ContactsForParagonAgentId($agentId: ID!, $cursor: Cursor = null, $paragonUsername: String = null, $paragonPassword: String = null) {
//       agent(id: $agentId) {
//         __typename
//         firstName
//         lastName
//         username
//         id
//         contacts(sync: {paragon: {username: $paragonUsername, password: $paragonPassword}}, pagination: {first: 50, after: $cursor}, orderBy: {direction: ASC, field: LAST_NAME}) {
//           __typename
//           pageInfo {
//             __typename
//             hasNextPage
//             endCursor
//           }
//           list {
//             __typename
//             id
//             firstName
//             lastName
//             sources {
//               __typename
//               sourceType
//             }
//           }
//         }
//       }
//     }
data class ContactsForParagonAgentIdQuery(
    val agentId: String,
    val cursor: Input<Any>,
    val paragonUsername: Input<String>,
    val paragonPassword: Input<String>
) : Query<ContactsForParagonAgentIdQuery.Data, ContactsForParagonAgentIdQuery.Data, Operation.Variables> {
  // Only inputs that were explicitly set are sent as variables
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // agentId is always included. Each optional input is added only when defined, so
    // Input.absent() for cursor omits the key and lets the declared default null apply. A defined
    // Input that holds null still adds the key with a null value.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["agentId"] = agentId
      if (cursor.defined) {
        this["cursor"] = cursor.value
      }
      if (paragonUsername.defined) {
        this["paragonUsername"] = paragonUsername.value
      }
      if (paragonPassword.defined) {
        this["paragonPassword"] = paragonPassword.value
      }
    }

    // Writes the same keys under the same conditions as valueMap, so the two must be changed
    // together. agentId and cursor go through the ID and CURSOR scalar adapters, while the Paragon
    // fields are written as plain strings.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeCustom("agentId", CustomType.ID, agentId)
      if (cursor.defined) {
        writer.writeCustom("cursor", CustomType.CURSOR, cursor.value)
      }
      if (paragonUsername.defined) {
        writer.writeString("paragonUsername", paragonUsername.value)
      }
      if (paragonPassword.defined) {
        writer.writeString("paragonPassword", paragonPassword.value)
      }
    }
  }

  /**
   * Fixed identifier returned for this operation, alongside QUERY_DOCUMENT and OPERATION_NAME.
   */
  override fun operationId(): String = "d54e9b1a794cb539c7d53e47aef704fc323e4320594fb7eb04297f9c26c111fc"

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is used both as the parsed type and the wrapped type, so no conversion takes place.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  /**
   * Delegates with the default scalar adapters, ending in the overload below that includes the
   * document and sets autoPersistQueries to false.
   */
  override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  /**
   * All parse overloads lead here. A ByteString is first copied into an okio Buffer, and missing
   * adapters are replaced by ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

  /**
   * Root entry point the response parser uses to build Data from the top-level reader.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader ->
    Data(responseReader)
  }

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  /**
   * Always sends the full query text and never asks for persisted queries; use the three-argument
   * overload to change either flag.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  /**
   * agent is nullable because the agent field is declared nullable in RESPONSE_FIELDS, so a null
   * agent in the response gives Data(agent = null).
   */
  data class Data(
    val agent: Agent?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], agent?.marshaller())
    }

    companion object {
      /**
       * The id argument is written as a variable reference to agentId, not a literal, so it is
       * resolved from the request variables.
       */
      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forObject("agent", "agent", mapOf<String, Any>("id" to mapOf<String, Any>("kind" to "Variable", "variableName" to "agentId")), true, null))

      operator fun invoke(reader: ResponseReader): ContactsForParagonAgentIdQuery.Data = reader.run {
        val agent = readObject<Agent>(RESPONSE_FIELDS[0]) { reader ->
          Agent(reader)
        }
        Data(
          agent = agent
        )
      }
    }
  }

  /**
   * Holds the agent's typename, its contacts page, and the ShortAgent fragment fields read from
   * the same agent object.
   */
  data class Agent(
    val __typename: String,
    val contacts: Contacts,
    val fragments: Fragments
  ) {
    /**
     * Written as a plain class, so equals, hashCode and toString are written by hand and consider
     * only shortAgent.
     */
    class Fragments(
      val shortAgent: ShortAgent
    ) {
      /**
       * The fragment's fields are written into the agent object being marshalled, not into a
       * nested one.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(shortAgent.createMarshaller())
      }

      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as Fragments

        if (shortAgent != other.shortAgent) return false

        return true
      }

      override fun hashCode(): Int {
        var result = shortAgent.hashCode()
        return result
      }

      override fun toString(): String =
          "Fragments(shortAgent=" + shortAgent + ")"

      companion object {
        val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The !! throws if the fragment reader returns null for this object.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          val shortAgent = reader.readFragment<ShortAgent>(RESPONSE_FIELDS[0]) { reader ->
            ShortAgent.parse(reader)
          }!!
          return Fragments(
            shortAgent = shortAgent
          )
        }
      }
    }

    /**
     * Write order is __typename, then contacts, then the ShortAgent fields merged into the same
     * object.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], contacts.marshaller())
      fragments.marshaller().marshal(writer)
    }

    companion object {
      /**
       * The contacts arguments copy the literal query arguments: first is stored as the string
       * "50", and the direction and field are the enum names ASC and LAST_NAME. The username,
       * password and after values are variable references resolved from valueMap.
       */
      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("contacts", "contacts", mapOf<String, Any>("sync" to mapOf<String, Any>("paragon" to mapOf<String, Any>("username" to mapOf<String, Any>("kind" to "Variable", "variableName" to "paragonUsername"), "password" to mapOf<String, Any>("kind" to "Variable", "variableName" to "paragonPassword"))), "pagination" to mapOf<String, Any>("first" to "50", "after" to mapOf<String, Any>("kind" to "Variable", "variableName" to "cursor")), "orderBy" to mapOf<String, Any>("direction" to "ASC", "field" to "LAST_NAME")), false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * __typename and contacts are required, so their !! throws if either is missing. The
       * fragments are then read from this same reader.
       */
      operator fun invoke(reader: ResponseReader): Agent = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val contacts = readObject<Contacts>(RESPONSE_FIELDS[1]) { reader ->
          Contacts(reader)
        }!!
        val fragments = Fragments(reader)
        Agent(
          __typename = __typename,
          contacts = contacts,
          fragments = fragments
        )
      }
    }
  }

  /**
   * list itself may be null, and so may any entry in it.
   */
  data class Contacts(
    val __typename: String,
    val pageInfo: PageInfo,
    val list: kotlin.collections.List<List?>?
  ) {
    /**
     * A null list writes no items, and a null entry is written as a null object.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], pageInfo.marshaller())
      writer.writeList(RESPONSE_FIELDS[2], list) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value?.marshaller())
        }
      }
    }

    companion object {
      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("pageInfo", "pageInfo", null, false, null),
        ResponseField.forList("list", "list", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Contacts = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val pageInfo = readObject<PageInfo>(RESPONSE_FIELDS[1]) { reader ->
          PageInfo(reader)
        }!!
        // Each element is read as an object and may come back null, which keeps that position in
        // the list.
        val list = readList<List>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<List> { reader ->
            List(reader)
          }
        }
        Contacts(
          __typename = __typename,
          pageInfo = pageInfo,
          list = list
        )
      }
    }
  }

  /**
   * endCursor has the same CURSOR custom type as the cursor input. Its runtime type depends on the
   * adapter registered for CURSOR.
   */
  data class PageInfo(
    val __typename: String,
    val hasNextPage: Boolean,
    val endCursor: Any?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeBoolean(RESPONSE_FIELDS[1], hasNextPage)
      // The cast is needed because RESPONSE_FIELDS is typed as ResponseField, and index 2 was
      // built by forCustomType.
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, endCursor)
    }

    companion object {
      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forBoolean("hasNextPage", "hasNextPage", null, false, null),
        ResponseField.forCustomType("endCursor", "endCursor", null, true, CustomType.CURSOR, null)
      )

      operator fun invoke(reader: ResponseReader): PageInfo = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // hasNextPage is declared non-null, so a missing value throws here, while endCursor may be
        // null.
        val hasNextPage = readBoolean(RESPONSE_FIELDS[1])!!
        val endCursor = readCustomType<Any>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)
        PageInfo(
          __typename = __typename,
          hasNextPage = hasNextPage,
          endCursor = endCursor
        )
      }
    }
  }

  /**
   * A single contact entry. Because this name shadows kotlin.collections.List inside the query
   * class, Contacts spells out the full name for its list type.
   */
  data class List(
    val __typename: String,
    val fragments: Fragments
  ) {
    /**
     * Same pattern as Agent.Fragments: hand-written equality based only on agentContact.
     */
    class Fragments(
      val agentContact: AgentContact
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(agentContact.marshaller())
      }

      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as Fragments

        if (agentContact != other.agentContact) return false

        return true
      }

      override fun hashCode(): Int {
        var result = agentContact.hashCode()
        return result
      }

      override fun toString(): String =
          "Fragments(agentContact=" + agentContact + ")"

      companion object {
        val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // Calls the AgentContact companion invoke; the !! throws if the fragment reader returns
          // null.
          val agentContact = reader.readFragment<AgentContact>(RESPONSE_FIELDS[0]) { reader ->
            AgentContact(reader)
          }!!
          return Fragments(
            agentContact = agentContact
          )
        }
      }
    }

    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Only __typename is read directly; all contact fields come through the AgentContact
       * fragment on this same reader.
       */
      operator fun invoke(reader: ResponseReader): List = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        List(
          __typename = __typename,
          fragments = fragments
        )
      }
    }
  }

  override fun name(): OperationName = OPERATION_NAME

  companion object {
    /**
     * The ${'$'} escapes produce literal dollar signs for the GraphQL variables. The ShortAgent
     * and AgentContact fragment definitions are appended because the operation spreads them, and
     * the text is minified before use.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("query ContactsForParagonAgentId(${'$'}agentId: ID!, ${'$'}cursor: Cursor = null, ${'$'}paragonUsername: String = null, ${'$'}paragonPassword: String = null) {\n  agent(id: ${'$'}agentId) {\n    __typename\n    ...ShortAgent\n    contacts(sync: {paragon: {username: ${'$'}paragonUsername, password: ${'$'}paragonPassword}}, pagination: {first: 50, after: ${'$'}cursor}, orderBy: {direction: ASC, field: LAST_NAME}) {\n      __typename\n      pageInfo {\n        __typename\n        hasNextPage\n        endCursor\n      }\n      list {\n        __typename\n        ...AgentContact\n      }\n    }\n  }\n}\nfragment ShortAgent on Agent {\n  __typename\n  firstName\n  lastName\n  username\n  id\n}\nfragment AgentContact on Contact {\n  __typename\n  id\n  firstName\n  lastName\n  sources {\n    __typename\n    sourceType\n  }\n}")

    /**
     * Exposes the operation name matching the name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "ContactsForParagonAgentId"
    }
  }
}
