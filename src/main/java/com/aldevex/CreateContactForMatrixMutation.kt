/*
 * Sends a GraphQL mutation that creates a contact and, in the same request, passes Matrix
 * credentials under the sync argument, then parses the new contact and a sync outcome. The three
 * constructor values become the operation variables, which are written into the request body next
 * to the minified document text. Parsing starts at Data, which hands off to CreateContact, then to
 * Contact and SyncResult; each reads its own __typename and then passes the same reader to its
 * Fragments to build the shared fragment models. Each nested type pairs a reader-based invoke with
 * a marshaller that writes the same fields back, so both must use the same RESPONSE_FIELDS
 * indices.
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
import com.aldevex.fragment.ContactSyncResult
import com.aldevex.type.CreateContactInput
import okio.ByteString

/**
 * Only these three constructor properties take part in the generated equals and hashCode; the
 * variables object is declared in the body and is left out of them.
 */
data class CreateContactForMatrixMutation(
  val input: CreateContactInput,
  val matrixUsername: String,
  val matrixPassword: String
) : Mutation<CreateContactForMatrixMutation.Data, CreateContactForMatrixMutation.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Passes autoPersistQueries false and withQueryDocument true, so the body carries the full
   * document text and does not depend on the operation id alone.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  /**
   * Data and the wrapped type are the same class, so the value passes through unchanged, null
   * included.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * Entry point for parsing: the root reader is turned into Data, which reads the rest of the
   * tree.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  /**
   * Returns the one instance built when the mutation is constructed; it reads the constructor
   * properties each time it is used.
   */
  override fun variables(): Operation.Variables = variables

  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): okio.ByteString = com.apollographql.apollo.api.internal.OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
  /**
   * Uses ScalarTypeAdapters.DEFAULT, so any custom scalar adapters must go through the overload
   * that takes them.
   */
  override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  /**
   * Writes the bytes into a fresh Buffer so that the stream-based parser above does the actual
   * work.
   */
  override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

  /**
   * contact and syncResult are nullable, so either one may be missing from a response without
   * failing the parse.
   */
  data class CreateContact(
    val __typename: String,
    val contact: Contact?,
    val syncResult: SyncResult?
  ) {
    // A null contact or syncResult skips its marshaller call through the safe call and is written
    // as a null object.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@CreateContact.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@CreateContact.contact?.marshaller())
      writer.writeObject(RESPONSE_FIELDS[2], this@CreateContact.syncResult?.marshaller())
    }

    companion object {
      /**
       * invoke and marshaller both use indices 0 to 2, so reordering this array changes which
       * field each one reads or writes.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("contact", "contact", null, true, null),
        ResponseField.forObject("syncResult", "syncResult", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): CreateContact {
        // __typename is declared non-null, so a missing value throws here instead of building a
        // CreateContact without it.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The lambda gets a reader for the nested contact object; a null field produces no
        // Contact.
        val contact = reader.readObject<Contact>(RESPONSE_FIELDS[1]) { reader ->
          Contact(reader)
        }
        val syncResult = reader.readObject<SyncResult>(RESPONSE_FIELDS[2]) { reader ->
          SyncResult(reader)
        }
        return CreateContact(
          __typename = __typename,
          contact = contact,
          syncResult = syncResult
        )
      }
    }
  }

  /**
   * Apart from __typename, all contact data lives in the AgentContactDetail fragment.
   */
  data class Contact(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Contact.__typename)
      // The fragment's fields go into the same writer, so they sit beside __typename in one flat
      // object rather than under a nested key.
      this@Contact.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Contact {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The same reader is handed on, so the fragment reads its fields from this contact object.
        val fragments = Fragments(reader)
        return Contact(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val agentContactDetail: AgentContactDetail
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(this@Fragments.agentContactDetail.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // If readFragment returns null, the !! throws and the whole parse fails instead of
          // producing a partial Fragments.
          val agentContactDetail = reader.readFragment<AgentContactDetail>(RESPONSE_FIELDS[0]) { reader ->
            AgentContactDetail(reader)
          }!!
          return Fragments(
            agentContactDetail = agentContactDetail
          )
        }
      }
    }
  }

  /**
   * Has the same shape as Contact, but its content comes from the ContactSyncResult fragment.
   */
  data class SyncResult(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@SyncResult.__typename)
      // As with Contact, the fragment's fields are flattened into this object's writer.
      this@SyncResult.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): SyncResult {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        return SyncResult(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val contactSyncResult: ContactSyncResult
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(this@Fragments.contactSyncResult.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // A null fragment throws through the !!, just as it does for AgentContactDetail.
          val contactSyncResult = reader.readFragment<ContactSyncResult>(RESPONSE_FIELDS[0]) { reader ->
            ContactSyncResult(reader)
          }!!
          return Fragments(
            contactSyncResult = contactSyncResult
          )
        }
      }
    }
  }

  /**
   * Root of the response; createContact is nullable, so a null result still parses into a Data.
   */
  data class Data(
    val createContact: CreateContact?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.createContact?.marshaller())
    }

    companion object {
      /**
       * This arguments map copies the createContact arguments in the document: each Variable entry
       * names a variable that must match a key in valueMap, and sync.matrix keeps the nested
       * object shape of the document's literal.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("createContact", "createContact", mapOf<String, Any>(
          "input" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "input"
          ),
          "sync" to mapOf<String, Any>(
            "matrix" to mapOf<String, Any>(
              "username" to mapOf<String, Any>(
                "kind" to "Variable",
                "variableName" to "matrixUsername"
              ),
              "password" to mapOf<String, Any>(
                "kind" to "Variable",
                "variableName" to "matrixPassword"
              )
            )
          )
        ), true, null)
      )

      operator fun invoke(reader: ResponseReader): Data {
        val createContact = reader.readObject<CreateContact>(RESPONSE_FIELDS[0]) { reader ->
          CreateContact(reader)
        }
        return Data(
          createContact = createContact
        )
      }
    }
  }

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The keys are the $-variable names in QUERY_DOCUMENT, so renaming either side breaks the link
    // between them.
    override fun valueMap(): Map<String, Any> = mapOf(
      "input" to input,
      "matrixUsername" to matrixUsername,
      "matrixPassword" to matrixPassword
    )

    // input is written as a nested object through its own marshaller, and both credentials are
    // written as plain strings under the same names.
    override fun marshaller(): InputFieldMarshaller {
      return InputFieldMarshaller { writer ->
        writer.writeObject("input", input.marshaller())
        writer.writeString("matrixUsername", matrixUsername)
        writer.writeString("matrixPassword", matrixPassword)
      }
    }
  }

  companion object {
    /**
     * Returned by operationId; it is a fixed value bound to the document text and does not change
     * with the variables.
     */
    const val OPERATION_ID: String =
        "6c9c373e71879fb2ee7a1baea341ab57c03e322be96bf3be2fdd812f705f6f8d"

    /**
     * Minified once when the class is initialized; trimMargin strips everything up to each '|',
     * and ${'$'} puts in a literal dollar sign because raw strings would otherwise interpolate it.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
    |mutation CreateContactForMatrix(${'$'}input: CreateContactInput!, ${'$'}matrixUsername: String!, ${'$'}matrixPassword: String!) {
    |  createContact(input: ${'$'}input, sync: {matrix: {username: ${'$'}matrixUsername, password: ${'$'}matrixPassword}}) {
    |    __typename
    |    contact {
    |      __typename
    |      ...AgentContactDetail
    |    }
    |    syncResult {
    |      __typename
    |      ...ContactSyncResult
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
    |fragment ContactSyncResult on SyncResult {
    |  __typename
    |  status
    |  message
    |}
    """.trimMargin()
    )

    /**
     * Matches the operation name in the document, CreateContactForMatrix.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CreateContactForMatrix"
    }
  }
}
