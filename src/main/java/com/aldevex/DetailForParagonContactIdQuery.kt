/*
 * Defines a GraphQL query that fetches one contact by ID and can pass optional sync credentials as
 * variables. The data class holds the variables, builds request bodies through
 * OperationRequestBodyComposer, and parses responses into Data, Contact and Fragments. The
 * companion supplies the minified document, operation ID and name. Parsing goes from Data.invoke
 * to Contact.invoke to Fragments.invoke, which hands the fragment fields to AgentContactDetail.
 * Request variables come from the variables object, which valueMap and marshaller build from the
 * same three constructor values.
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
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.type.CustomType
import okio.ByteString

/**
 * contactId is always sent; the two Input values are sent only when their defined flag is true.
 */
data class DetailForParagonContactIdQuery(
  val contactId: String,
  val paragonUsername: Input<String>,
  val paragonPassword: Input<String>
) : Query<DetailForParagonContactIdQuery.Data, DetailForParagonContactIdQuery.Data, Operation.Variables> {
  /**
   * Created once per instance and excluded from serialization, so it reads the enclosing
   * constructor values each time it is called.
   */
  @Transient
  private val variables = object : Operation.Variables() {
    // Builds the map in two passes, and each pass returns the previous map unchanged when that
    // Input is not defined. Example: contactId "c1", a defined username "u" and an undefined
    // password give {contactId=c1, paragonUsername=u}. A defined Input holding null still adds its
    // key, with a null value.
    override fun valueMap(): Map<String, Any?> = mapOf<String, Any?>(
      "contactId" to contactId
    ).let { result ->
      paragonUsername.let({
        if(it.defined)
          result + ("paragonUsername" to it.value)
        else null
      }) ?: result
    }.let { result ->
      paragonPassword.let({
        if(it.defined)
          result + ("paragonPassword" to it.value)
        else null
      }) ?: result
    }

    // Writes contactId through the ID custom type so that registered scalar adapters apply. The
    // optional strings follow the same defined checks as valueMap.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke {
      it.writeCustom("contactId", CustomType.ID, contactId)
      if (paragonUsername.defined) {
        it.writeString("paragonUsername", paragonUsername.value)
      }
      if (paragonPassword.defined) {
        it.writeString("paragonPassword", paragonPassword.value)
      }
    }

  }

  /**
   * The flags decide whether the body carries the operation ID for persisted queries and whether
   * it includes the full query text.
   */
  override fun composeRequestBody(autoPersist: Boolean, withQueryDocument: Boolean,
      scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, autoPersist,
      withQueryDocument, scalarTypeAdapters)

  override fun responseFieldMapper(): ResponseFieldMapper<Data>
      = ResponseFieldMapper.invoke { Data.invoke(it) }

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Uses the defaults of no auto-persist and the query document included.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  /**
   * The query's data and its wrapped data are the same type, so no conversion happens.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  /**
   * Every other parse overload ends here, each filling in the DEFAULT adapters or wrapping a
   * ByteString in a Buffer first.
   */
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

  override fun name(): OperationName = OPERATION_NAME

  override fun operationId(): String = OPERATION_ID

  /**
   * Root of the response. contact is null when the server returns no contact.
   */
  data class Data(val contact: Contact?) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke{ writer ->
      writer.writeObject(FIELDS[0], contact?.marshaller())
    }

    companion object {
      /**
       * The argument map mirrors the nested sync input in the query document. Each leaf refers to
       * a variable name that valueMap produces. The trailing true marks contact as nullable.
       */
      val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("contact", "contact",
          mapOf<String, Any>(
            "id" to mapOf(
              "kind" to "Variable",
              "variableName" to "contactId"
            ),
            "sync" to mapOf(
              "paragon" to mapOf(
                "username" to mapOf(
                  "kind" to "Variable",
                  "variableName" to "paragonUsername"
                ),
                "password" to mapOf(
                  "kind" to "Variable",
                  "variableName" to "paragonPassword"
                )
              )
            )
          ), true, null)
        )

      /**
       * readObject calls Contact.invoke only for a non-null object, so a missing contact produces
       * Data(contact = null).
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val contact = readObject<Contact>(FIELDS[0]) { reader ->
          Contact.invoke(reader)
        }
        Data(contact = contact)
      }
    }
  }

  /**
   * Holds the type name along with the fields that the AgentContactDetail fragment contributes to
   * the same object.
   */
  data class Contact(val __typename: String, val fragments: Fragments) {
    /**
     * Writes the type name and then the fragment fields into the same writer, so one flat object
     * results.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke{ writer ->
      writer.writeString(FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null), 
          ResponseField.forString("__typename", "__typename", null, false, null) 
        )

      operator fun invoke(reader: ResponseReader): Contact = reader.run {
        // The type name is declared non-null, so a response that lacks it throws here.
        val __typename = readString(FIELDS[0])!!
        // Reuses the same reader, because the fragment fields sit on the contact object itself and
        // not in a nested object.
        val fragments = Fragments.invoke(this)
        Contact(__typename = __typename, fragments = fragments)
      }
    }

    data class Fragments(val agentContactDetail: AgentContactDetail) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke{ writer ->
        writer.writeFragment(agentContactDetail.marshaller())
      }

      companion object {
        val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // Throws if the reader returns no fragment. The fragment applies to Contact, the only
          // type that the contact field yields in this query.
          val agentContactDetail = readFragment<AgentContactDetail>(FIELDS[0]) { reader ->
            AgentContactDetail.invoke(reader)
          }!!
          Fragments(agentContactDetail = agentContactDetail)
        }
      }
    }
  }

  companion object {
    /**
     * The fragment definition must travel in the same document as the query that spreads it.
     * Minifying removes the whitespace before the text is sent.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query DetailForParagonContactId(\$contactId: ID!, \$paragonUsername: String, \$paragonPassword: String) {\n"
        + "  contact(id: \$contactId, sync: {paragon: {username: \$paragonUsername, password: \$paragonPassword}}) {\n"
        + "    __typename\n"
        + "    ...AgentContactDetail\n"
        + "  }\n"
        + "}\n"
        + "fragment AgentContactDetail on Contact {\n"
        + "  __typename\n"
        + "  id\n"
        + "  firstName\n"
        + "  lastName\n"
        + "  photoUrl\n"
        + "  notes\n"
        + "  activeSince\n"
        + "  sources {\n"
        + "    __typename\n"
        + "    sourceType\n"
        + "  }\n"
        + "  contactPhoneNumbers: phoneNumbers {\n"
        + "    __typename\n"
        + "    id\n"
        + "    editable\n"
        + "    fieldName\n"
        + "    phoneNumber\n"
        + "    sourceType\n"
        + "    refId\n"
        + "  }\n"
        + "  contactEmailAddresses: emailAddresses {\n"
        + "    __typename\n"
        + "    id\n"
        + "    editable\n"
        + "    emailAddress\n"
        + "    fieldName\n"
        + "    sourceType\n"
        + "    refId\n"
        + "  }\n"
        + "  savedListings {\n"
        + "    __typename\n"
        + "    name\n"
        + "    sourceType\n"
        + "    listings {\n"
        + "      __typename\n"
        + "      mlsNumber\n"
        + "      uid\n"
        + "    }\n"
        + "  }\n"
        + "  savedSearches {\n"
        + "    __typename\n"
        + "    name\n"
        + "    refId\n"
        + "    sourceType\n"
        + "    criteriaDescription\n"
        + "  }\n"
        + "}"
      )

    /**
     * Returned by operationId(), and it identifies this operation when requests are composed with
     * auto-persist.
     */
    val OPERATION_ID: String =
        "34a976f1d5a69c529b475287e0e69f69fe8e4c4acc068a5b4cc062aa398240b1"

    /**
     * Must match the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "DetailForParagonContactId"
    }
  }
}
