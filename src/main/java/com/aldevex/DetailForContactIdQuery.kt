/*
 * Defines a GraphQL query for a single contact, looked up by its ID, and maps the server's reply
 * into typed Kotlin objects. The constructor's contactId becomes the query's only variable, and
 * the request body is composed from the minified query document. When a response is parsed, the
 * mapper reads it in nested order: Data, then Contact, then Fragments, then AgentContactDetail.
 * The marshallers walk the same tree in the opposite direction to write the data back out.
 * wrapData hands the parsed data through processData unchanged.
 */
package com.aldevex

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.type.CustomType
import okio.ByteString

class DetailForContactIdQuery(val contactId: String) : com.apollographql.apollo.api.Query<DetailForContactIdQuery.Data, DetailForContactIdQuery.Data, com.apollographql.apollo.api.Operation.Variables> {
  @Transient
  private val variables: com.apollographql.apollo.api.Operation.Variables = object : com.apollographql.apollo.api.Operation.Variables() {
    override fun marshaller(): com.apollographql.apollo.api.internal.InputFieldMarshaller = object : com.apollographql.apollo.api.internal.InputFieldMarshaller {
      override fun marshal(writer: com.apollographql.apollo.api.internal.InputFieldWriter) {
        // Writing the value as CustomType.ID lets the configured ID scalar adapter encode the
        // string. The key must match the `$contactId: ID!` declaration in QUERY_DOCUMENT.
        writer.writeCustom("contactId", CustomType.ID, contactId)
      }
    }

    // Builds a new map on each call. Its single key uses the same variable name the document
    // declares.
    override fun valueMap(): Map<String, *> {
      val result = mutableMapOf<String, Any>()
      result["contactId"] = contactId
      return result
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): com.apollographql.apollo.api.OperationName = OPERATION_NAME

  override fun wrapData(data: Data?): Data? = processData(data)

  override fun responseFieldMapper(): com.apollographql.apollo.api.internal.ResponseFieldMapper<Data> = DataMapper()

  override fun variables(): com.apollographql.apollo.api.Operation.Variables = variables

  /**
   * Delegates with the default scalar adapters. The call ends in the three-argument compose with
   * autoPersistQueries false and the query text included.
   */
  override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  /**
   * Wraps the bytes in a Buffer so the ByteString overloads reuse the BufferedSource parsing path.
   */
  override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString = com.apollographql.apollo.api.internal.OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  /**
   * Passes false for autoPersistQueries and true for withQueryDocument, so the full query text
   * goes into the body.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = com.apollographql.apollo.api.internal.OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  /**
   * Equality depends only on contactId. Two queries for the same contact are therefore equal and
   * share a hashCode.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DetailForContactIdQuery) return false
    return  contactId == other.contactId
  }

  override fun hashCode(): Int = contactId.hashCode()

  override fun toString(): String = "DetailForContactIdQuery(contactId=$contactId)"

  fun processData(data: Data?): Data? = data

  data class Data(
    val contact: Contact?
  ) : com.apollographql.apollo.api.Operation.Data {
    override fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = object : com.apollographql.apollo.api.internal.ResponseFieldMarshaller {
      override fun marshal(writer: com.apollographql.apollo.api.internal.ResponseWriter) {
        // A null contact passes a null marshaller. This fits the response field being declared
        // optional.
        writer.writeObject(RESPONSE_FIELDS[0], contact?.marshaller())
      }
    }

    companion object Companion {
      /**
       * Maps the response key "contact" to the field of the same name. Its "id" argument is bound
       * to the contactId variable, and the `true` flag marks the field optional.
       */
      private val RESPONSE_FIELDS = arrayOf<ResponseField>(
        ResponseField.forObject(
          "contact",
          "contact",
          mapOf(
            "id" to mapOf(
              "kind" to "Variable",
              "variableName" to "contactId"
            )
          ),
          true,
          null
        )
      )

      /**
       * readObject invokes the Contact factory for a present object and leaves a missing contact
       * as null.
       */
      operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader): Data = reader.run {
        Data(
          contact = readObject<Contact>(RESPONSE_FIELDS[0]) { reader ->
            Contact(reader)
          }
        )
      }
    }
  }

  data class Contact(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = object : com.apollographql.apollo.api.internal.ResponseFieldMarshaller {
      override fun marshal(writer: com.apollographql.apollo.api.internal.ResponseWriter) {
        // __typename is written first, and then the fragment's fields go to the same writer. This
        // flattens both into one object, mirroring how Contact.invoke reads them.
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val agentContactDetail: AgentContactDetail
    ) {
      fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = object : com.apollographql.apollo.api.internal.ResponseFieldMarshaller {
        override fun marshal(writer: com.apollographql.apollo.api.internal.ResponseWriter) {
          writer.writeFragment(agentContactDetail.marshaller())
        }
      }

      companion object Companion {
        /**
         * The fragment field is keyed on __typename, which the reader can use to decide whether
         * the fragment applies to the object.
         */
        private val RESPONSE_FIELDS = arrayOf<ResponseField>(
          ResponseField.forFragment(
            "__typename",
            "__typename",
            null
          )
        )

        /**
         * Reads the fragment from the same reader that Contact used, so AgentContactDetail sees
         * the contact's own fields.
         */
        operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader): Fragments = reader.run {
          // read the one and only fragment here
          val agentContactDetail = reader.readFragment<AgentContactDetail>(RESPONSE_FIELDS[0]) { chained ->
            AgentContactDetail(chained)
          }!!
          Fragments(
            agentContactDetail = agentContactDetail
          )
        }
      }
    }

    companion object Companion {
      /**
       * Only entry 0 is used by this class, both to read __typename in invoke and to write it in
       * marshaller.
       */
      private val RESPONSE_FIELDS = arrayOf<ResponseField>(
        ResponseField.forString(
          "__typename",
          "__typename",
          null,
          false,
          null
        ),
        ResponseField.forString(
          "__typename",
          "__typename",
          null,
          false,
          null
        )
      )

      /**
       * Reads __typename (required, so null throws) and then passes the same reader to Fragments.
       * Both values come from one JSON object.
       */
      operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader): Contact = reader.run {
        Contact(
          __typename = readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments(reader)
        )
      }
    }
  }

  class DataMapper : com.apollographql.apollo.api.internal.ResponseFieldMapper<Data> {
    /**
     * This is the entry point that responseFieldMapper exposes to the response parser.
     */
    override fun map(responseReader: com.apollographql.apollo.api.internal.ResponseReader): Data = Data.invoke(responseReader)
  }

  companion object  {
    /**
     * This is the identifier returned by operationId() for this operation.
     */
    const val OPERATION_ID: String = "200991a1a2146d80883774d2c6d47e82a758c63046d83c25ccf9b848dff1b75b"

    /**
     * The `${'$'}` sequences keep a literal dollar sign inside the Kotlin template, and trimMargin
     * strips the `|` prefixes. The fragment definition travels with the query so the server can
     * resolve ...AgentContactDetail. minify compacts the whitespace before the text is sent.
     */
    val QUERY_DOCUMENT: String = com.apollographql.apollo.api.internal.QueryDocumentMinifier.minify(
        """
        |query DetailForContactId(${'$'}contactId: ID!) {
        |  contact(id: ${'$'}contactId) {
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
     * Returns "DetailForContactId", the same name given to the query in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: com.apollographql.apollo.api.OperationName = object : com.apollographql.apollo.api.OperationName {
      override fun name(): String = "DetailForContactId"
    }
  }
}
