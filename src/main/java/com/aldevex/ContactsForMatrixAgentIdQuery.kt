/*
 * Builds a GraphQL query that fetches one agent's short details and one page of up to 50 of its
 * contacts, sorted ascending by last name, with Matrix credentials passed to the contacts' sync
 * argument and a cursor for paging. The query object gives the Apollo runtime its document text,
 * operation ID, name and variables; the runtime composes the request body from them. Responses are
 * parsed through responseFieldMapper into Data, which builds Agent, Contacts, PageInfo and List by
 * reading each type's FIELDS in order. Each nested type also has a marshaller that writes the same
 * fields back out. A page's endCursor uses the same CURSOR scalar as the cursor variable, so it
 * can be passed in as cursor to ask for the following page.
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

/**
 * Input wrappers tell an omitted variable apart from one that is set, even to null; only defined
 * ones are sent. As a data class, two queries with equal arguments compare equal.
 */
data class ContactsForMatrixAgentIdQuery(
  val agentId: String, 
  val cursor: Input<Any?>, 
  val matrixUsername: Input<String?>, 
  val matrixPassword: Input<String?>
) : Query<ContactsForMatrixAgentIdQuery.Data, ContactsForMatrixAgentIdQuery.Data, Operation.Variables> {
  companion object {
    /**
     * Returned by operationId(); the composer can send it in persisted-query mode.
     */
    const val OPERATION_ID: String =
        "43ce22949760463ee1b607d1ee579fd9ad39b0356ab6656923451102c999e91d"

    /**
     * Minified once, when the companion initializes. The page size of 50 and the sort order are
     * literals in this text, not variables, so changing them means editing both this text and the
     * matching arguments in Agent.FIELDS.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query ContactsForMatrixAgentId(${'$'}agentId: ID!, ${'$'}cursor: Cursor = null, ${'$'}matrixUsername: String, ${'$'}matrixPassword: String) {\n" +
        "  agent(id: ${'$'}agentId) {\n" +
        "    __typename\n" +
        "    ...ShortAgent\n" +
        "    contacts(sync: {matrix: {username: ${'$'}matrixUsername, password: ${'$'}matrixPassword}}, pagination: {first: 50, after: ${'$'}cursor}, orderBy: {direction: ASC, field: LAST_NAME}) {\n" +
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
     * Built once and shared by every instance through name().
     */
    private val operationName: OperationName =
        object : OperationName {
          override fun name(): String = "ContactsForMatrixAgentId"
        }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * This overload always sends the full document and turns persisted-query mode off.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = scalarTypeAdapters
  )

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString =
      OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = autoPersistQueries,
      withQueryDocument = withQueryDocument,
      scalarTypeAdapters = scalarTypeAdapters
  )

  /**
   * The raw data type and the wrapped data type are the same, so the value is returned unchanged.
   */
  override fun wrapData(data: ContactsForMatrixAgentIdQuery.Data?): ContactsForMatrixAgentIdQuery.Data? = data

  override fun name(): OperationName = operationName

  /**
   * Refers to the private property below, which is set during construction before any call can
   * reach here.
   */
  override fun variables(): Operation.Variables = variables

  /**
   * Falls back to the default scalar adapters.
   */
  override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  /**
   * Every other parse overload ends here; the parser drives responseFieldMapper over the source.
   */
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  /**
   * Wraps the bytes in a Buffer so they can be read as a BufferedSource.
   */
  override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

  /**
   * Hands the root reader to Data.invoke, which starts the nested reads.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<ContactsForMatrixAgentIdQuery.Data> =
      ResponseFieldMapper.invoke { ContactsForMatrixAgentIdQuery.Data(it) }

  /**
   * Keeps the anonymous variables object out of Java serialization of the query.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Only defined inputs become keys. An absent cursor leaves "cursor" out entirely, while a
    // cursor defined with a null value maps "cursor" to null.
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      result["agentId"] = agentId
      if (cursor.defined) result["cursor"] = cursor.value
      if (matrixUsername.defined) result["matrixUsername"] = matrixUsername.value
      if (matrixPassword.defined) result["matrixPassword"] = matrixPassword.value
      return result
    }

    // agentId is always written because the document declares it as ID!. The optional variables
    // follow the same defined checks as valueMap.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("agentId", CustomType.ID, agentId)
      if (cursor.defined) {
        // Written through the CURSOR custom-scalar adapter rather than as a plain string.
        writer.writeCustom("cursor", CustomType.CURSOR, cursor.value)
      }
      if (matrixUsername.defined) {
        writer.writeString("matrixUsername", matrixUsername.value)
      }
      if (matrixPassword.defined) {
        writer.writeString("matrixPassword", matrixPassword.value)
      }
    }
  }

  /**
   * agent is nullable because its field is marked optional.
   */
  data class Data(val agent: Agent?) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      // A null agent writes a null object for the field.
      it.writeObject(FIELDS[0], agent?.marshaller())
    }

    companion object {
      val FIELDS = arrayOf(
        ResponseField.forObject(
        responseName = "agent",
        fieldName = "agent",
        arguments = mapOf("id" to mapOf("kind" to "Variable", "variableName" to "agentId")),
        optional = true,
        conditions = null
      ))

      /**
       * The lambda runs only when the agent object is present; otherwise agent stays null.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
  reader.readObject<Agent>(FIELDS[0]) { reader -> Agent(reader) }
)
    }
  }

  data class Agent(
    val __typename: String, 
    val contacts: Contacts, 
    val fragments: Fragments
  ) {
    /**
     * Fragment fields go into the same object after __typename and contacts, not into a nested
     * one.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(FIELDS[0], __typename)
      it.writeObject(FIELDS[1], contacts.marshaller())
      fragments.marshaller().marshal(it)
    }

    companion object {
      /**
       * invoke reads these fields by index, and the marshaller writes them by the same index.
       */
      val FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject(
        responseName = "contacts",
        fieldName = "contacts",
        arguments = mapOf(
            "sync" to mapOf("matrix" to mapOf("username" to mapOf("kind" to "Variable", "variableName" to "matrixUsername"), "password" to mapOf("kind" to "Variable", "variableName" to "matrixPassword"))),
            "pagination" to mapOf("first" to "50", "after" to mapOf("kind" to "Variable", "variableName" to "cursor")),
            "orderBy" to mapOf("direction" to "ASC", "field" to "LAST_NAME")
        ),
        optional = false,
        conditions = null
      ),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * contacts is non-optional, so a missing value makes the !! throw a NullPointerException.
       */
      operator fun invoke(reader: ResponseReader): Agent = Agent(
  reader.readString(FIELDS[0])!!,
  reader.readObject<Contacts>(FIELDS[1]) { reader -> Contacts(reader) }!!, 
  Fragments.invoke(reader)
)
    }

    /**
     * ShortAgent is read from the agent object itself, alongside contacts.
     */
    data class Fragments(val shortAgent: ShortAgent) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        it.writeFragment(shortAgent.createMarshaller())
      }

      companion object {
        val FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
  reader.readFragment<ShortAgent>(FIELDS[0]) { reader -> ShortAgent.parse(reader) }!!
        )
      }
    }
  }

  /**
   * Both the list and its elements may be null, following the optional list field.
   */
  data class Contacts(
    val __typename: String, 
    val pageInfo: PageInfo, 
    val list: kotlin.collections.List<List?>?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(FIELDS[0], __typename)
      it.writeObject(FIELDS[1], pageInfo.marshaller())
      // A null list writes null; each null element is written as a null object.
      it.writeList(FIELDS[2], list) { value, listItemWriter -> value?.forEach { value -> listItemWriter.writeObject(value?.marshaller()) } }
    }

    companion object {
      val FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("pageInfo", "pageInfo", null, false, null),
        ResponseField.forList("list", "list", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Contacts = Contacts(
  reader.readString(FIELDS[0])!!,
  reader.readObject<PageInfo>(FIELDS[1]) { reader -> PageInfo(reader) }!!,
  reader.readList<List>(FIELDS[2]) { reader -> reader.readObject<List> { reader -> List(reader) } }
)
    }
  }

  /**
   * Inside this query, List means this class, which is why Contacts spells out
   * kotlin.collections.List.
   */
  data class List(
    val __typename: String, 
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(FIELDS[0], __typename)
      fragments.marshaller().marshal(it)
    }

    companion object {
      val FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): List = List(
  reader.readString(FIELDS[0])!!,
  Fragments.invoke(reader)
)
    }

    /**
     * Holds the contact fields that are shared through the AgentContact fragment.
     */
    data class Fragments(val agentContact: AgentContact) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        it.writeFragment(agentContact.marshaller())
      }

      companion object {
        val FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
  reader.readFragment<AgentContact>(FIELDS[0]) { reader -> AgentContact(reader) }!!
        )
      }
    }
  }

  /**
   * endCursor is typed Any? because its value comes from the CURSOR scalar adapter, and the field
   * is optional.
   */
  data class PageInfo(
    val __typename: String, 
    val hasNextPage: Boolean, 
    val endCursor: Any?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(FIELDS[0], __typename)
      it.writeBoolean(FIELDS[1], hasNextPage)
      // The cast holds because FIELDS[2] is built by forCustomType.
      it.writeCustom(FIELDS[2] as ResponseField.CustomTypeField, endCursor)
    }

    companion object {
      val FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forBoolean("hasNextPage", "hasNextPage", null, false, null),
        ResponseField.forCustomType(
        responseName = "endCursor",
        fieldName = "endCursor",
        arguments = null,
        optional = true,
        scalarType = CustomType.CURSOR,
        conditions = null
      )
      )

      /**
       * hasNextPage is non-optional, so a missing value makes the !! throw, while endCursor can
       * stay null.
       */
      operator fun invoke(reader: ResponseReader): PageInfo = PageInfo(
  reader.readString(FIELDS[0])!!,
  reader.readBoolean(FIELDS[1])!!, 
  reader.readCustomType<Any>(FIELDS[2] as ResponseField.CustomTypeField)
)
    }
  }
}
