/*
 * Defines a GraphQL mutation for the Apollo client that sends one CreateContactInput and maps the
 * reply into nested Data, CreateContact and Contact objects. On the request side, variables()
 * writes the input under the "input" key, and composeRequestBody bundles it with the minified
 * query text and the operation id. On the response side, responseFieldMapper or parse build Data
 * from a ResponseReader. Data reads createContact, which reads contact, which reads its
 * AgentContactDetail fragment from the same object. Each class also has a marshaller that writes
 * its fields back out in the order they are read, plus value-based equals and hashCode.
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
import com.aldevex.type.CreateContactInput
import okio.ByteString

/**
 * Equality and hashing of the mutation depend only on input, so two instances built from equal
 * inputs compare equal and hash alike.
 */
@Suppress("NAME_SHADOWING", "PackageDirectoryMismatch")
class CreateContactMutation(val input: CreateContactInput) : Mutation<CreateContactMutation.Data, CreateContactMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Writes input as a nested object named "input", matching the $input variable declared in
    // QUERY_DOCUMENT, and leaves field-by-field encoding to CreateContactInput's own marshaller.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeObject("input", input.marshaller())
    }

    // Builds a fresh map on each call, holding the input object itself rather than its marshalled
    // form under the same "input" key.
    override fun valueMap(): Map<String, Any> {
      val result = mutableMapOf<String, Any>()
      result["input"] = input
      return result
    }
  }

  /**
   * The false and true arguments request a body without automatic persisted-query mode but with
   * the full query document included.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  /**
   * Data(it) resolves to the companion's invoke operator, so the response is read field by field
   * from the ResponseReader rather than passed to the constructor.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Constant identifier returned for this operation, paired with the query text held in
   * QUERY_DOCUMENT.
   */
  override fun operationId(): String = "a0eab3d7360e6625d39f90c82492373bcf3fbab253a7e0758e792f704e28e82f"

  override fun variables(): Operation.Variables = variables

  /**
   * Forwards both flags unchanged; the no-argument overload below uses the default scalar adapters
   * and so routes through the single-adapter overload, with auto-persist off and the document
   * included.
   */
  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): okio.ByteString = com.apollographql.apollo.api.internal.OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
  override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  /**
   * The other parse overloads funnel into this one: ByteString versions wrap the bytes in an okio
   * Buffer, and versions without adapters use ScalarTypeAdapters.DEFAULT, so custom scalar
   * handling applies only when adapters are passed explicitly.
   */
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Data is both the parsed and the wrapped type, so the parsed value is handed back unchanged,
   * null included.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    return other is CreateContactMutation && input == other.input
  }

  override fun hashCode(): Int = input.hashCode()

  override fun toString(): String = "CreateContactMutation(input=$input)"

  /**
   * createContact is nullable because its response field is declared optional; a null value writes
   * a null object in marshaller and hashes to 0.
   */
  class Data(val createContact: CreateContact?) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(responseFields[0], createContact?.marshaller())
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      return other is Data &&
          createContact == other.createContact
    }

    override fun hashCode(): Int = createContact?.hashCode() ?: 0

    override fun toString(): String = "Data(createContact=$createContact)"

    companion object {
      /**
       * The argument map tells the reader that the field's input argument comes from the operation
       * variable named "input", not from a literal value.
       */
      private val responseFields: Array<ResponseField> = arrayOf(
          ResponseField.forObject("createContact", "createContact",
              mapOf( 
                "input" to mapOf(
                  "kind" to "Variable", 
                  "variableName" to "input"
                )
              )
          , true, null)
      )

      /**
       * A null createContact in the response yields Data(null) instead of a nested CreateContact.
       */
      operator fun invoke(reader: ResponseReader): Data {
        val createContact= reader.readObject(responseFields[0]) { reader ->
          CreateContact(reader)
        }
        return Data(createContact)
      }
    }
  }

  class CreateContact(val __typename: String, val contact: Contact?) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(responseFields[0], __typename)
      writer.writeObject(responseFields[1], contact?.marshaller())
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      return other is CreateContact &&
          __typename == other.__typename &&
          contact == other.contact
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      // With a null contact the result is 31 times the hash of __typename, so two payloads with
      // the same type name and no contact hash alike.
      result = 31 * result + (contact?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String = "CreateContact(__typename=$__typename, contact=$contact)"

    companion object {
      private val responseFields: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("contact", "contact", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): CreateContact {
        // The !! relies on __typename being declared non-optional; a missing value throws
        // NullPointerException rather than building a partial object.
        val __typename = reader.readString(responseFields[0])!!
        val contact= reader.readObject(responseFields[1]) { reader ->
          Contact(reader)
        }
        return CreateContact(__typename, contact)
      }
    }
  }

  /**
   * Contact keeps its own __typename plus a Fragments holder whose fields come from the same
   * response object, not from a nested one.
   */
  class Contact(val __typename: String, val fragments: Fragments) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(responseFields[0], __typename)
      // Fragment fields are written into the same writer after __typename, so the output object
      // stays flat instead of being nested under a fragment key.
      fragments.marshaller().marshal(writer)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      return other is Contact &&
          __typename == other.__typename &&
          fragments == other.fragments
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      result = 31 * result + fragments.hashCode()
      return result
    }

    override fun toString(): String = "Contact(__typename=$__typename, fragments=$fragments)"

    class Fragments(val agentContactDetail: AgentContactDetail) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(agentContactDetail.marshaller())
      }

      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is Fragments &&
            agentContactDetail == other.agentContactDetail
      }

      override fun hashCode(): Int = agentContactDetail.hashCode()

      override fun toString(): String = "Fragments(agentContactDetail=$agentContactDetail)"

      companion object {
        /**
         * Keying the fragment on __typename lets the reader check the object's type name before
         * reading fragment fields.
         */
        private val responseFields: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename",  null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // The !! turns a missing or non-matching fragment into a NullPointerException, so every
          // contact is expected to satisfy AgentContactDetail's type condition on Contact.
          val agentContactDetail = reader.readFragment(responseFields[0]) { reader ->
            AgentContactDetail(reader)
          }!!
          return Fragments(agentContactDetail)
        }
      }
    }

    companion object {
      /**
       * invoke reads only the first entry of this array; the fragment is read through the
       * Fragments field list.
       */
      private val responseFields: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Contact {
        val __typename = reader.readString(responseFields[0])!!
        // Fragments is built from the same reader right after __typename, so both values come from
        // one contact object.
        val fragments = Fragments(reader)
        return Contact(__typename, fragments)
      }
    }
  }

  companion object {
    /**
     * Minified once when the class loads; the AgentContactDetail fragment definition is appended
     * to the same string, so the server receives it alongside the mutation that spreads it inside
     * contact.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("mutation CreateContact(\$input: CreateContactInput!) {\n  createContact(input: \$input) {\n    __typename\n    contact {\n      __typename\n      ...AgentContactDetail\n    }\n  }\n}\nfragment AgentContactDetail on Contact {\n  __typename\n  id\n  firstName\n  lastName\n  photoUrl\n  notes\n  activeSince\n  sources {\n    __typename\n    sourceType\n  }\n  contactPhoneNumbers: phoneNumbers {\n    __typename\n    id\n    editable\n    fieldName\n    phoneNumber\n    sourceType\n    refId\n  }\n  contactEmailAddresses: emailAddresses {\n    __typename\n    id\n    editable\n    emailAddress\n    fieldName\n    sourceType\n    refId\n  }\n  savedListings {\n    __typename\n    name\n    sourceType\n    listings {\n      __typename\n      mlsNumber\n      uid\n    }\n  }\n  savedSearches {\n    __typename\n    name\n    refId\n    sourceType\n    criteriaDescription\n  }\n}")

    /**
     * name() returns this object, whose value matches the mutation name declared in
     * QUERY_DOCUMENT.
     */
    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CreateContact"
    }
  }
}
