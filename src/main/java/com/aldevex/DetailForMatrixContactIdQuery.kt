/*
 * Defines a single GraphQL query that fetches a contact by ID, optionally passing Matrix sync
 * credentials, and maps the JSON response to typed objects. The query instance carries the three
 * variables. Its variables object exposes them as a map and writes them into the request body,
 * leaving out any credential that is not defined. Request bodies are built by
 * OperationRequestBodyComposer from this instance, and every parse overload ends in
 * SimpleOperationResponseParser, which builds Data through responseFieldMapper. Data reads one
 * nullable contact, and Contact reads __typename and then hands the same reader to Fragments,
 * which builds AgentContactDetail.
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
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.type.CustomType
import okio.ByteString

/**
 * Equality and hashCode combine contactId with both Input wrappers, so two queries with the same
 * ID and the same credential inputs are equal.
 */
class DetailForMatrixContactIdQuery(
  val contactId: String,
  val matrixUsername: Input<String>,
  val matrixPassword: Input<String>
) : Query<DetailForMatrixContactIdQuery.Data, DetailForMatrixContactIdQuery.Data, Operation.Variables> {
  /**
   * A fixed identifier that does not vary with the variable values.
   */
  override fun operationId(): String = "4237938cc6f5ffcbfbd70b9d2d0c5b2cb6dca3d8ac06103882a8f4272cbf845a"

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Returns the data unchanged because the raw and wrapped result types are both Data.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  /**
   * Uses the default scalar adapters and delegates to the overload that sends the full query
   * document without persisted-query mode.
   */
  override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  /**
   * The ByteString overloads copy the bytes into an okio Buffer and reuse the stream parser, so
   * all four parse paths share one implementation.
   */
  override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this mapper with a reader positioned at the response data; it delegates to
   * Data.invoke.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { responseReader ->
    Data(responseReader)
  }

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  /**
   * Fixed flags: autoPersistQueries is false and withQueryDocument is true, so the body carries
   * the whole QUERY_DOCUMENT text.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun toString(): String = "DetailForMatrixContactIdQuery(contactId=$contactId, matrixUsername=$matrixUsername, matrixPassword=$matrixPassword)"

  override fun hashCode(): Int {
    var result = contactId.hashCode()
    result = result * 31 + (matrixUsername?.hashCode() ?: 0)
    result = result * 31 + (matrixPassword?.hashCode() ?: 0)
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (other is DetailForMatrixContactIdQuery) {
      return this.contactId == other.contactId &&
          this.matrixUsername == other.matrixUsername &&
          this.matrixPassword == other.matrixPassword
    }
    return false
  }

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // contactId is always present. Each credential key is added only when its Input is defined, so
    // an undefined matrixUsername leaves no key, while one defined with a null value adds the key
    // with null.
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      result["contactId"] = contactId
      if (matrixUsername.defined) {
        result["matrixUsername"] = matrixUsername.value
      }
      if (matrixPassword.defined) {
        result["matrixPassword"] = matrixPassword.value
      }
      return result
    }

    // Applies the same inclusion rules as valueMap. contactId is written as the custom ID scalar
    // so the scalar adapters convert it, and the credentials are written as plain strings.
    override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
      override fun marshal(writer: InputFieldWriter) {
          writer.writeCustom("contactId", CustomType.ID, contactId)
        if (matrixUsername.defined) {
          writer.writeString("matrixUsername", matrixUsername.value)
        }
        if (matrixPassword.defined) {
          writer.writeString("matrixPassword", matrixPassword.value)
        }
      }
    }
  }

  /**
   * contact is nullable because its response field is declared optional (the true argument), so a
   * null from the server yields Data(contact = null).
   */
  data class Data(
    val contact: Contact?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], contact?.marshaller())
    }

    companion object {
      /**
       * The argument map mirrors the query text: id comes from $contactId, and the nested
       * sync.matrix username and password come from the two credential variables.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forObject("contact", "contact", mapOf<String, Any>(
        "id" to mapOf<String, Any>(
          "kind" to "Variable",
          "variableName" to "contactId"),
        "sync" to mapOf<String, Any>(
          "matrix" to mapOf<String, Any>(
            "username" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "matrixUsername"),
            "password" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "matrixPassword")))), true, null)
      )

      /**
       * readObject opens a nested reader for the contact object and returns null when the field is
       * null, leaving contact null.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        contact = reader.readObject<Contact>(RESPONSE_FIELDS[0]) { reader ->
            Contact(reader)
          }
      )
    }
  }

  data class Contact(
    val __typename: String,
    val fragments: Fragments
  ) {
    override fun toString(): String = "Contact(__typename=$__typename, fragments=$fragments)"

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      result = result * 31 + fragments.hashCode()
      return result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other is Contact) {
        return this.__typename == other.__typename &&
            this.fragments == other.fragments
      }
      return false
    }

    /**
     * Writes __typename and then the fragment's fields into the same writer, so the fragment
     * fields sit directly on the contact rather than in a nested object.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    /**
     * Holds the fragments spread into the contact selection, which here is only
     * AgentContactDetail.
     */
    data class Fragments(
      val agentContactDetail: AgentContactDetail
    ) {
      override fun toString(): String = "Fragments(agentContactDetail=$agentContactDetail)"

      override fun hashCode(): Int {
        return agentContactDetail.hashCode()
      }

      override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other is Fragments) {
          return this.agentContactDetail == other.agentContactDetail
        }
        return false
      }

      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(agentContactDetail.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The !! makes parsing throw NullPointerException when readFragment returns null, so a
         * contact without fragment data fails the whole response.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          agentContactDetail = reader.readFragment<AgentContactDetail>(RESPONSE_FIELDS[0]) { reader ->
              AgentContactDetail.invoke(reader)
            }!!
        )
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * __typename is required, and !! throws if it is missing. The same reader is then passed to
       * Fragments, so both read fields from the contact's own object.
       */
      operator fun invoke(reader: ResponseReader): Contact = Contact(
          reader.readString(RESPONSE_FIELDS[0])!!,
          Contact.Fragments(reader)
          )
    }
  }

  companion object {
    /**
     * Built once per class load. ${"$"} inserts a literal dollar sign, so $contactId stays GraphQL
     * variable syntax instead of a Kotlin template. trimMargin strips the '|' margins before
     * minify compacts the text. The fragment definition is included so the server can resolve
     * ...AgentContactDetail.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        """
        |query DetailForMatrixContactId(${"$"}contactId: ID!, ${"$"}matrixUsername: String, ${"$"}matrixPassword: String) {
        |  contact(id: ${"$"}contactId, sync: {matrix: {username: ${"$"}matrixUsername, password: ${"$"}matrixPassword}}) {
        |    __typename
        |    ...AgentContactDetail
        |  }
        |}
        |fragment AgentContactDetail on Contact {
        |  __typename
        |  id
        |  firstName
        |  lastName
        |  photoUrl
        |  notes
        |  activeSince
        |  sources {
        |    __typename
        |    sourceType
        |  }
        |  contactPhoneNumbers: phoneNumbers {
        |    __typename
        |    id
        |    editable
        |    fieldName
        |    phoneNumber
        |    sourceType
        |    refId
        |  }
        |  contactEmailAddresses: emailAddresses {
        |    __typename
        |    id
        |    editable
        |    emailAddress
        |    fieldName
        |    sourceType
        |    refId
        |  }
        |  savedListings {
        |    __typename
        |    name
        |    sourceType
        |    listings {
        |      __typename
        |      mlsNumber
        |      uid
        |    }
        |  }
        |  savedSearches {
        |    __typename
        |    name
        |    refId
        |    sourceType
        |    criteriaDescription
        |  }
        |}
        """.trimMargin()
    )

    /**
     * Matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "DetailForMatrixContactId"
    }
  }
}
