/*
 * Describes a GraphQL mutation for Apollo that sends one NotificationTokenInput and reads back the
 * stored token details. The input goes into the request through the variables marshaller, while
 * composeRequestBody and the parse overloads hand the work to Apollo's composer and
 * SimpleOperationResponseParser. Parsing enters through responseFieldMapper, which calls
 * Data.parse, and each nested type's parse reads its own FIELDS array and passes child readers
 * down a level. Each marshaller writes the same FIELDS entries back out, so parse and marshaller
 * must use matching indexes.
 */
package com.aldevex

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.aldevex.type.NotificationTokenInput

import okio.ByteString

class RegisterNotificationTokenMutation(
  val input: NotificationTokenInput
) : Mutation<RegisterNotificationTokenMutation.Data, RegisterNotificationTokenMutation.Data, Operation.Variables> {
  /**
   * Excluded from Java serialization of the mutation; valueMap and marshaller read the outer input
   * property each time they run.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The key "input" must match the $input variable declared in QUERY_DOCUMENT and referenced by
    // Data.FIELDS.
    override fun valueMap(): Map<String, Any> = mutableMapOf<String, Any>().apply { 
      put("input", input)
    }

    // Writes input as a nested object through the input type's own marshaller rather than as the
    // raw value held in valueMap.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeObject("input", input.marshaller())
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data serves as both the operation's data type and its wrapped type, so the parsed value passes
   * through unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): okio.ByteString = com.apollographql.apollo.api.internal.OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
  /**
   * Uses DEFAULT scalar adapters and reaches the single-argument overload below, which includes
   * the query document without auto-persisting.
   */
  override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  /**
   * Every parse overload ends here; a ByteString is first wrapped in an okio Buffer, and omitted
   * adapters become DEFAULT.
   */
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { responseReader ->
    Data.parse(responseReader)
  }

  /**
   * Passes autoPersistQueries = false and withQueryDocument = true, so a body built this way
   * carries the whole query text.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  /**
   * Equality and hashCode depend only on input, so two mutations built from equal inputs behave as
   * the same key.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is RegisterNotificationTokenMutation) return false

    return input == other.input
  }

  override fun hashCode(): Int = input.hashCode()

  override fun toString(): String =
      "RegisterNotificationTokenMutation(input=$input)"

  companion object {
    val OPERATION_ID: String =
        "73817c4735d7d66c7660831f94ceb9f55529fedb6897e8b1f45ed3a2dd0f3620"

    /**
     * trimMargin strips the leading | margins before the minifier compacts the text; ${'$'}
     * inserts a literal dollar sign so $input stays a GraphQL variable instead of a Kotlin
     * template.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |mutation RegisterNotificationToken(${'$'}input: NotificationTokenInput!) {
      |  setNotificationTokenDetails(input: ${'$'}input) {
      |    __typename
      |    notificationToken {
      |      __typename
      |      token
      |    }
      |  }
      |}
      """.trimMargin()
    )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "RegisterNotificationToken"
    }
  }

  class NotificationToken(
    val __typename: String,
    val token: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(FIELDS[0], __typename)
      // token may be null, matching the optional flag true on FIELDS[1].
      writer.writeString(FIELDS[1], token)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is NotificationToken) return false

      return __typename == other.__typename &&
          token == other.token
    }

    /**
     * Worked example: with a __typename hash of h and a null token the result is h * 31 + 0; a
     * non-null token adds its own hash instead of 0.
     */
    override fun hashCode(): Int =
        __typename.hashCode() * 31 + (token?.hashCode() ?: 0)

    override fun toString(): String =
        "NotificationToken(__typename=$__typename, token=$token)"

    companion object {
      /**
       * The fourth forString argument marks optionality: __typename is required (false) and token
       * may be absent (true).
       */
      val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("token", "token", null, true, null)
      )

      fun parse(responseReader: ResponseReader): NotificationToken = responseReader.run {
        // The non-null assertion throws if the response lacks __typename, since that field is
        // declared required.
        val typename = readString(FIELDS[0])!!
        val token = readString(FIELDS[1])
        NotificationToken(__typename = typename, token = token)
      }
    }
  }

  class SetNotificationTokenDetails(
    val __typename: String,
    val notificationToken: NotificationToken?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(FIELDS[0], __typename)
      // A null notificationToken is written as a null object instead of calling a nested
      // marshaller.
      writer.writeObject(FIELDS[1], notificationToken?.marshaller())
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is SetNotificationTokenDetails) return false

      return __typename == other.__typename &&
          notificationToken == other.notificationToken
    }

    override fun hashCode(): Int =
        __typename.hashCode() * 31 + (notificationToken?.hashCode() ?: 0)

    override fun toString(): String =
        "SetNotificationTokenDetails(__typename=$__typename, notificationToken=$notificationToken)"

    companion object {
      val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject(
          "notificationToken",
          "notificationToken",
          null,
          true,
          null
        )
      )

      fun parse(responseReader: ResponseReader): SetNotificationTokenDetails =
          responseReader.run {
        val typename = readString(FIELDS[0])!!
        // Hands the nested object's reader to NotificationToken.parse; the result is nullable
        // because FIELDS[1] is optional.
        val notificationToken = readObject<NotificationToken>(FIELDS[1]) { reader ->
          NotificationToken.parse(reader)
        }
        SetNotificationTokenDetails(__typename = typename, notificationToken = notificationToken)
      }
    }
  }

  class Data(
    val setNotificationTokenDetails: SetNotificationTokenDetails?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(FIELDS[0], setNotificationTokenDetails?.marshaller())
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Data) return false

      return setNotificationTokenDetails == other.setNotificationTokenDetails
    }

    /**
     * A missing payload hashes to 0, so every Data whose setNotificationTokenDetails is null
     * shares one hash, consistent with equals.
     */
    override fun hashCode(): Int = setNotificationTokenDetails?.hashCode() ?: 0

    override fun toString(): String =
        "Data(setNotificationTokenDetails=$setNotificationTokenDetails)"

    companion object {
      /**
       * The arguments map binds the field's input argument to the operation variable named input
       * rather than to a literal value.
       */
      val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject(
          "setNotificationTokenDetails",
          "setNotificationTokenDetails",
          mapOf<String, Any>(
            "input" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "input"
            )
          ),
          true,
          null
        )
      )

      fun parse(responseReader: ResponseReader): Data = responseReader.run {
        // A null mutation result yields Data with a null setNotificationTokenDetails, since
        // FIELDS[0] is optional.
        val setNotificationTokenDetails = readObject<SetNotificationTokenDetails>(FIELDS[0]) { reader ->
          SetNotificationTokenDetails.parse(reader)
        }
        Data(setNotificationTokenDetails = setNotificationTokenDetails)
      }
    }
  }
}
