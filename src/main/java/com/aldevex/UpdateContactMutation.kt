/*
 * Describes an Apollo GraphQL mutation that sends one UpdateContactInput and maps the reply into
 * nested data classes. The input is exposed as the operation variables for the request body. A
 * response is read through responseFieldMapper into Data, then UpdateContact, then Contact, whose
 * detail fields come from the AgentContactDetail fragment. Each nested class pairs a
 * $responseFields table with a reader and a marshaller that use the same indexes, and both must
 * stay in step with the query text.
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
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.type.UpdateContactInput
import okio.ByteString
import kotlin.jvm.Transient

data class UpdateContactMutation(
  val input: UpdateContactInput
) : Mutation<UpdateContactMutation.Data, UpdateContactMutation.Data, Operation.Variables> {
  /**
   * Transient keeps this anonymous variables holder out of Java serialization of the mutation.
   * Both of its methods read the enclosing input on every call.
   */
  @Transient
  private val variables = object : Operation.Variables() {
    // The key input must match the variable name declared in the query document and referenced in
    // updateContact's arguments.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["input"] = input
    }

    // Delegates to the input's own marshaller, so its fields are written as one nested object.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
      it.writeObject("input", input.marshaller())
    }
  }

  /**
   * Identifier sent in place of the query text when the request body is composed with persisted
   * queries enabled.
   */
  override fun operationId(): String = "3e3a65551bcf10449a5e6d93d0ad44d9c99cffdb1175e931034defc77f659762"

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Returned unchanged because the wrapped type and the data type are the same Data class.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): okio.ByteString = com.apollographql.apollo.api.internal.OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
  /**
   * Routes through the single-argument overload below, so it also sends the full document without
   * persisted queries.
   */
  override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  /**
   * Every parse overload ends here. Missing adapters become ScalarTypeAdapters.DEFAULT, and a
   * ByteString is first written into a Buffer.
   */
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

  /**
   * Entry point for reading a response: builds Data from the root reader, which in turn builds the
   * nested classes.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { responseReader ->
    Data(responseReader)
  }

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Passes autoPersistQueries false and withQueryDocument true, so the full query text is sent.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  data class Data(
    val updateContact: UpdateContact?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeObject(`$responseFields`[0], updateContact?.marshaller())
    }

    companion object {
      /**
       * The argument map binds updateContact's input argument to the operation variable named
       * input, mirroring the query text. The true flag marks the field nullable.
       */
      val `$responseFields`: Array<ResponseField> = arrayOf(
          ResponseField.forObject("updateContact", "updateContact", mapOf<String, Any>(
            "input" to mapOf(
              "kind" to "Variable",
              "variableName" to "input"
            )
          ), true, null)
      )

      /**
       * readObject yields null when updateContact is null in the response, leaving
       * Data.updateContact null.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        Data(
          updateContact = readObject<UpdateContact>(`$responseFields`[0]) { reader ->
            UpdateContact(reader)
          }
            )
      }
    }
  }

  data class UpdateContact(
    val __typename: String,
    val contact: Contact?
  ) {
    /**
     * Writes fields at the same indexes the reader uses; a null contact is written as a null
     * object.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(`$responseFields`[0], __typename)
      it.writeObject(`$responseFields`[1], contact?.marshaller())
    }

    companion object {
      val `$responseFields`: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("contact", "contact", null, true, null)
      )

      /**
       * __typename must be present, because a null value fails with NullPointerException from the
       * !!.
       */
      operator fun invoke(reader: ResponseReader): UpdateContact = reader.run {
        UpdateContact(
          __typename = readString(`$responseFields`[0])!!,
          contact = readObject<Contact>(`$responseFields`[1]) { reader ->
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
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(`$responseFields`[0], __typename)
      // Fragment fields go to the same writer as __typename rather than into a nested object,
      // because the query spreads AgentContactDetail directly into contact.
      fragments.marshaller().marshal(it)
    }

    companion object {
      val `$responseFields`: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Fragments reads from this same reader, since the fragment's fields sit on the contact
       * object itself.
       */
      operator fun invoke(reader: ResponseReader): Contact = reader.run {
        Contact(
          __typename = readString(`$responseFields`[0])!!,
          fragments = Fragments(reader)
            )
      }
    }

    data class Fragments(
      val agentContactDetail: AgentContactDetail
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        it.writeFragment(agentContactDetail.marshaller())
      }

      companion object {
        val `$responseFields`: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The !! makes parsing fail when the fragment reader returns null, so every Contact
         * carries an AgentContactDetail.
         */
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          Fragments(
            agentContactDetail = readFragment<AgentContactDetail>(`$responseFields`[0]) { reader ->
              AgentContactDetail(reader)
            }!!
                )
        }
      }
    }
  }

  companion object {
    /**
     * Matches the mutation name written in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name() = "UpdateContact"
    }

    /**
     * Minified once when the companion loads. It must request every field that the readers here
     * and the AgentContactDetail reader expect. Aliases such as contactPhoneNumbers rename
     * phoneNumbers in the response JSON.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
    |mutation UpdateContact(${'$'}input: UpdateContactInput!) {
    |  updateContact(input: ${'$'}input) {
    |    __typename
    |    contact {
    |      __typename
    |      ...AgentContactDetail
    |    }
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
  }
}
