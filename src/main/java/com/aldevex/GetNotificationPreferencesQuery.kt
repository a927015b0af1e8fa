/*
 * Defines a GraphQL query that takes no variables and fetches the notification preferences of the
 * agent with id "me", and turns the response into Kotlin objects and back. Data, Agent, Account
 * and NotificationPreference each read their fields in a companion invoke and write them in
 * toMarshaller, and both sides use the same private FIELDS array. Parsing starts at
 * responseFieldMapper and descends from Data through Agent and Account into each
 * NotificationPreference. The parse and composeRequestBody overloads fill in
 * ScalarTypeAdapters.DEFAULT and fixed flags, then hand the work to Apollo helpers.
 */
package com.aldevex

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import okio.ByteString

/**
 * The data and wrapped-data type arguments are both Data, so wrapData can return its input
 * unchanged.
 */
class GetNotificationPreferencesQuery : Query<GetNotificationPreferencesQuery.Data, GetNotificationPreferencesQuery.Data, Operation.Variables> {
  override fun operationId(): String {
    return OPERATION_ID
  }

  override fun queryDocument(): String {
    return QUERY_DOCUMENT
  }

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  /**
   * Calls the overload below with default adapters, so the body always includes the full query
   * document and is never marked as auto-persisted.
   */
  override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  /**
   * Wraps the bytes in an okio Buffer so the BufferedSource overload does the parsing, and the two
   * overloads below add ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser hands the root reader to Data.invoke, which reads agent and from there every nested
   * object.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
    Data(reader)
  }

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  /**
   * Passes autoPersistQueries false and withQueryDocument true, so the request carries
   * QUERY_DOCUMENT and not only OPERATION_ID.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  data class Data(
    val agent: Agent?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(FIELDS[0], agent?.toMarshaller())
    }

    companion object {
      /**
       * The argument map fixes id to "me", matching agent(id: "me") in QUERY_DOCUMENT, and the
       * true flag marks agent as nullable.
       */
      private val FIELDS = arrayOf(
        ResponseField.forObject("agent", "agent", mapOf<String, Any?>(
          "id" to "me"
        ), true, null)
      )

      /**
       * Reads a [Data] from the given [reader].
       */
      operator fun invoke(reader: ResponseReader): Data {
        // The nested reader for the agent object is given to Agent.invoke, and the result may be
        // null because agent is optional.
        val agent = reader.readObject<Agent>(FIELDS[0]) { reader2 ->
          Agent(reader2)
        }
        return Data(agent)
      }
    }
  }

  data class Agent(
    val __typename: String,
    val account: Account?
  ) {
    companion object {
      private val FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("account", "account", null, true, null)
      )

      /**
       * Reads an [Agent] from the given [reader].
       */
      operator fun invoke(reader: ResponseReader): Agent {
        // __typename is declared non-nullable in FIELDS, and the !! throws if the response still
        // lacks it. Account and NotificationPreference follow the same pattern.
        val __typename = reader.readString(FIELDS[0])!!
        val account = reader.readObject<Account>(FIELDS[1]) { reader2 ->
          Account(reader2)
        }
        return Agent(__typename, account)
      }
    }
    /**
     * Writes the fields in the same order and with the same FIELDS entries that invoke reads, so
     * the two stay in step.
     */
    fun toMarshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(FIELDS[0], __typename)
      writer.writeObject(FIELDS[1], account?.toMarshaller())
    }
  }

  data class Account(
    val __typename: String,
    val notificationPreferences: List<NotificationPreference?>?
  ) {
    companion object {
      private val FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("notificationPreferences", "notificationPreferences", null, true, null)
      )

      /**
       * Reads an [Account] from the given [reader].
       */
      operator fun invoke(reader: ResponseReader): Account {
        val __typename = reader.readString(FIELDS[0])!!
        // The list itself is nullable and so are its elements, which gives the type
        // List<NotificationPreference?>?.
        val notificationPreferences = reader.readList<NotificationPreference>(FIELDS[1]) { reader2 ->
          reader2.readObject<NotificationPreference> { reader -> NotificationPreference(reader) }
        }
        return Account(__typename, notificationPreferences)
      }
    }
    fun toMarshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(FIELDS[0], __typename)
      // A null list skips the loop. A null item is written as a null object, so it keeps its place
      // in the list.
      writer.writeList(FIELDS[1], notificationPreferences) { value, listItemWriter ->
        if (value != null) {
          for (item in value) {
            listItemWriter.writeObject(item?.toMarshaller())
          }
        }
      }
    }
  }

  data class NotificationPreference(
    val __typename: String,
    val enabled: Boolean?,
    val notificationType: String?
  ) {
    companion object {
      private val FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forBoolean("enabled", "enabled", null, true, null),
        ResponseField.forString("notificationType", "notificationType", null, true, null)
      )

      /**
       * Reads a [NotificationPreference] from the given [reader].
       */
      operator fun invoke(reader: ResponseReader): NotificationPreference {
        val __typename = reader.readString(FIELDS[0])!!
        // enabled and notificationType are nullable in FIELDS and take no !!, so missing values
        // stay null.
        val enabled = reader.readBoolean(FIELDS[1])
        val notificationType = reader.readString(FIELDS[2])
        return NotificationPreference(__typename, enabled, notificationType)
      }
    }
    fun toMarshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(FIELDS[0], __typename)
      writer.writeBoolean(FIELDS[1], enabled)
      writer.writeString(FIELDS[2], notificationType)
    }
  }

  companion object {
    /**
     * Returned by operationId() and identifies this operation to the server.
     */
    val OPERATION_ID: String =
        
        "3b057cbd33e9114e4c05037a44f373ed812e5ce560a2bd1f5d91ed522b1c0b9a"

    /**
     * trimMargin removes the leading "|" markers before minification, and the minified text is
     * built once when the companion is initialised. Its field names must match the FIELDS arrays,
     * because the readers look fields up by those names.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
        |query GetNotificationPreferences {
        |  agent(id: "me") {
        |    __typename
        |    account {
        |      __typename
        |      notificationPreferences {
        |        __typename
        |        enabled
        |        notificationType
        |      }
        |    }
        |  }
        |}
        """.trimMargin()
    )

    /**
     * The name returned here matches the operation name written in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetNotificationPreferences"
    }
  }
}
