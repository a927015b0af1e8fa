/*
 * Describes a GraphQL mutation that deletes a notification token, with the token as its only
 * variable. The client reads the query text, operation id and name from it, serializes the token
 * through the transient variables object, and sends the composed request body. The reply is parsed
 * through DataParser. DataParser calls Data's invoke, which reads DeleteNotificationToken, which
 * in turn reads NotificationToken through readObject. Each nested type has a FIELDS array whose
 * order is shared by its reader and its marshaller, so the same indices select the same fields in
 * both directions.
 */
package com.aldevex

import com.apollographql.apollo.api.ResponseField
import java.io.IOException

/**
 * The token is the mutation variable and also the only input to equality, hashing and toString.
 */
class DeleteNotificationTokenMutation(
  val token: kotlin.String
) : com.apollographql.apollo.api.Mutation<DeleteNotificationTokenMutation.Data, DeleteNotificationTokenMutation.Data, com.apollographql.apollo.api.Operation.Variables> {
  override fun queryDocument(): kotlin.String = OPERATION_DOCUMENT

  override fun operationId(): kotlin.String = OPERATION_ID

  override fun name(): com.apollographql.apollo.api.OperationName = OPERATION_NAME

  /**
   * Identity is checked first as a shortcut. Otherwise two operations are equal exactly when their
   * tokens match.
   */
  override fun equals(other: kotlin.Any?): kotlin.Boolean {
    if (this === other) return true
    if (other !is DeleteNotificationTokenMutation) return false
    return token == other.token
  }

  override fun hashCode(): kotlin.Int {
    return token.hashCode()
  }

  override fun toString(): kotlin.String {
    return "DeleteNotificationTokenMutation(token=$token)"
  }

  override fun variables(): com.apollographql.apollo.api.Operation.Variables = variables

  /**
   * Delegates to Apollo's body composer with the caller's flags for persisted queries and for
   * whether the query document is included.
   */
  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): okio.ByteString = com.apollographql.apollo.api.internal.OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
  /**
   * Uses the default scalar adapters and goes through the single-argument overload below. That
   * overload fixes autoPersistQueries to false and withQueryDocument to true.
   */
  override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  /**
   * Writes the ByteString into a fresh okio Buffer so the BufferedSource overload can parse it.
   */
  override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
  /**
   * Both overloads that take no adapters fall back to ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

  /**
   * Creates a new DataParser on each call; DataParser holds no fields.
   */
  override fun responseFieldMapper(): com.apollographql.apollo.api.internal.ResponseFieldMapper<Data> = DataParser()

  override fun composeRequestBody(scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters):
      okio.ByteString = com.apollographql.apollo.api.internal.OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  /**
   * Data needs no wrapping, so the parsed value is returned unchanged, including null.
   */
  override fun wrapData(data: Data?): Data? = data
  /**
   * The innermost selection. __typename is required and token may be null, matching the false and
   * true nullability flags in FIELDS.
   */
  data class NotificationToken(
    val __typename: kotlin.String,
    val token: kotlin.String?
  ) {
    fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = object : com.apollographql.apollo.api.internal.ResponseFieldMarshaller {
      override fun marshal(writer: com.apollographql.apollo.api.internal.ResponseWriter) {
        // Writes in FIELDS order. Indices 0 and 1 must stay aligned with the reads in invoke.
        writer.writeString(FIELDS[0], __typename)
        writer.writeString(FIELDS[1], token)
      }
    }

    companion object {
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("token", "token", null, true, null)
        )

      operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader): NotificationToken = reader.run {
        // The !! makes a null __typename throw a NullPointerException instead of building a
        // partial object, while a null token is kept as null.
        com.aldevex.DeleteNotificationTokenMutation.NotificationToken(
          __typename = readString(FIELDS[0])!!,
          token = readString(FIELDS[1])
        )
      }
    }
  }

  data class DeleteNotificationToken(
    val __typename: kotlin.String,
    val notificationToken: NotificationToken?
  ) {
    fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = object : com.apollographql.apollo.api.internal.ResponseFieldMarshaller {
      override fun marshal(writer: com.apollographql.apollo.api.internal.ResponseWriter) {
        writer.writeString(FIELDS[0], __typename)
        // When notificationToken is null, null is passed to writeObject for that field instead of
        // a nested marshaller.
        writer.writeObject(FIELDS[1], notificationToken?.marshaller())
      }
    }

    companion object {
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("notificationToken", "notificationToken", null, true, null)
        )

      operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader):
          DeleteNotificationToken = reader.run {
          // The lambda builds the nested NotificationToken from the reader that readObject
          // supplies, so this parse depends on NotificationToken's FIELDS order as well.
          com.aldevex.DeleteNotificationTokenMutation.DeleteNotificationToken(
          __typename = readString(FIELDS[0])!!,
          notificationToken = readObject<NotificationToken>(FIELDS[1]) { reader ->
            com.aldevex.DeleteNotificationTokenMutation.NotificationToken(reader)
          }
        )
      }
    }
  }

  data class Data(
    val deleteNotificationToken: DeleteNotificationToken?
  ) : com.apollographql.apollo.api.Operation.Data {
    override fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = object :
        com.apollographql.apollo.api.internal.ResponseFieldMarshaller {
      override fun marshal(writer: com.apollographql.apollo.api.internal.ResponseWriter) {
        writer.writeObject(FIELDS[0], deleteNotificationToken?.marshaller())
      }
    }

    companion object {
      /**
       * The argument map marks token as a reference to the operation variable named token, not a
       * literal. That name must match the key written by the variables marshaller.
       */
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject(
          "deleteNotificationToken",
          "deleteNotificationToken",
          mapOf<kotlin.String, kotlin.Any>(
            "token" to mapOf<kotlin.String, kotlin.Any>(
              "kind" to "Variable",
              "variableName" to "token"
            )
          ),
          true,
          null
        )
        )

      operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader): Data =
          reader.run {
        com.aldevex.DeleteNotificationTokenMutation.Data(
          deleteNotificationToken = readObject<DeleteNotificationToken>(FIELDS[0]) { reader ->
            com.aldevex.DeleteNotificationTokenMutation.DeleteNotificationToken(reader)
          }
        )
      }
    }
  }

  companion object {
    /**
     * Returned by operationId() as this operation's identifier alongside the query text.
     */
    private const val OPERATION_ID: kotlin.String =
        "9e8eb2281e70cacb4fa39fd147d396461ac9883740656e35e2adfca4503eeddf"

    /**
     * trimMargin strips the leading bars, and the ${'$'} form emits a literal dollar sign so
     * Kotlin does not interpolate token. The minifier compacts the text once, when the companion
     * is initialized.
     */
    private val OPERATION_DOCUMENT: kotlin.String =
        com.apollographql.apollo.api.internal.QueryDocumentMinifier.minify(
        """
        |mutation DeleteNotificationToken(${'$'}token: String!) {
        |  deleteNotificationToken(token: ${'$'}token) {
        |    __typename
        |    notificationToken {
        |      __typename
        |      token
        |    }
        |  }
        |}
        """.trimMargin()
        )

    /**
     * The name returned here must match the operation name declared in OPERATION_DOCUMENT.
     */
    private val OPERATION_NAME: com.apollographql.apollo.api.OperationName = object : com.apollographql.apollo.api.OperationName {
      override fun name(): kotlin.String = "DeleteNotificationToken"
    }
  }

  @Transient
  private val variables: com.apollographql.apollo.api.Operation.Variables = object : com.apollographql.apollo.api.Operation.Variables() {
    override fun marshaller(): com.apollographql.apollo.api.internal.InputFieldMarshaller = object : com.apollographql.apollo.api.internal.InputFieldMarshaller {
      @Throws(IOException::class)
      override fun marshal(writer: com.apollographql.apollo.api.internal.InputFieldWriter) {
        // Written as a String because the document declares $token as String!. The key must match
        // the variable name in the document.
        writer.writeString("token", token)
      }
    }

    // Builds a new map with the single token entry on every call.
    override fun valueMap(): kotlin.collections.Map<kotlin.String, kotlin.Any?> = mutableMapOf<kotlin.String, kotlin.Any?>(
            "token" to token
          )
  }
}
