/*
 * Describes one GraphQL mutation that updates a contact while passing a sync block built from a
 * username and password, and turns the server's JSON reply into typed Kotlin objects. The
 * constructor values feed the variables object, which both writes them into the request body and
 * exposes them by name so the field arguments in Data can resolve their Variable references.
 * Request bodies are composed from the query document and those variables. Replies go through
 * parse, which hands a reader to responseFieldMapper and on down through Data, UpdateContact,
 * Contact and SyncResult, each reading its fields in FIELDS order. Each marshaller walks the same
 * tree back out to a writer.
 */
package com.aldevex

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.fragment.ContactSyncResult
import com.aldevex.type.UpdateContactInput
import java.io.IOException
import okio.ByteString

/**
 * Data serves as both the raw and the wrapped result type, which is why wrapData can hand its
 * argument straight back.
 */
class UpdateContactForParagonMutation(
  val input: UpdateContactInput,
  val paragonUsername: String,
  val paragonPassword: String
) : Mutation<UpdateContactForParagonMutation.Data, UpdateContactForParagonMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun marshaller():
        InputFieldMarshaller = object : InputFieldMarshaller {
      @Throws(IOException::class)
      override fun marshal(writer: InputFieldWriter) {
        // These keys, and the ones in valueMap, must match the dollar-sign variable names declared
        // in QUERY_DOCUMENT, or neither the server nor the argument lookups in Data.FIELDS will
        // find the values.
        writer.writeObject("input", input.marshaller())
        writer.writeString("paragonUsername", paragonUsername)
        writer.writeString("paragonPassword", paragonPassword)
      }
    }
    // A new map is built on each call, so a caller that changes it does not alter the operation;
    // its keys are the names the Variable entries in Data.FIELDS refer to.
    override fun valueMap(): Map<String, Any> {
      val result = mutableMapOf<String, Any>()
      result["input"] = input
      result["paragonUsername"] = paragonUsername
      result["paragonPassword"] = paragonPassword
      return result
    }
  }
  override fun name(): OperationName = OPERATION_NAME
  /**
   * This fixed hex string is the operation's identifier, which the composer uses when request
   * bodies are built with autoPersistQueries.
   */
  override fun operationId(): String = "b0b8758bf66343d731d89e01d40b8c391d02dd4cd93748de8f66daa298f40e0a"
  override fun queryDocument(): String = QUERY_DOCUMENT
  // The response data is handed back unchanged.
  override fun wrapData(data: Data?): Data? = data
  /**
   * This is the top of the read chain: parse hands the mapper the root reader, and Data.invoke
   * takes over from there.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
    override fun map(responseReader: ResponseReader):
    Data = Data.invoke(responseReader)
  }
  override fun variables(): Operation.Variables = variables

  /**
   * The flags and adapters go straight to the composer, which builds the body from this object's
   * name, document, identifier and variables.
   */
  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): okio.ByteString = com.apollographql.apollo.api.internal.OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
  /**
   * Delegates to the one-argument overload below with the default adapters, so the no-argument
   * form ends up with autoPersistQueries false and withQueryDocument true.
   */
  override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  /**
   * The bytes are wrapped in a fresh okio Buffer, so byte strings and streams share one parsing
   * path.
   */
  override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
  /**
   * Both overloads that take no adapters fall back to ScalarTypeAdapters.DEFAULT, so custom scalar
   * handling needs the forms that take adapters.
   */
  override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  /**
   * This overload asks for the full query document and no persisted-query hashing.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this,
          false, true, scalarTypeAdapters)
  /**
   * Equality covers all three constructor values; the identity check is only a shortcut.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is UpdateContactForParagonMutation) return false
    return input == other.input &&
        paragonUsername == other.paragonUsername &&
        paragonPassword == other.paragonPassword
  }
  /**
   * Each step multiplies by 31 and adds the next hash. For example, hashes 1, 2 and 3 give 1, then
   * 31 + 2 = 33, then 31 * 33 + 3 = 1026.
   */
  override fun hashCode(): Int {
    var result = input.hashCode()
    result = 31 * result + paragonUsername.hashCode()
    result = 31 * result + paragonPassword.hashCode()
    return result
  }
  override fun toString(): String =
      "UpdateContactForParagonMutation(input=$input, paragonUsername=$paragonUsername, paragonPassword=$paragonPassword)"
  /**
   * updateContact is null when the reply carries null for that field, since FIELDS marks it
   * optional.
   */
  data class Data(
    val updateContact: UpdateContact?
  ) : Operation.Data {
    override fun marshaller():
        ResponseFieldMarshaller = object :
        ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        // When updateContact is null, a null marshaller is passed, so the field is written without
        // an object.
        writer.writeObject(FIELDS[0], updateContact?.marshaller())
      }
    }
    companion object {
      /**
       * The argument map mirrors the call in QUERY_DOCUMENT: input and the nested sync.paragon
       * username and password appear as Variable references that resolve by name against valueMap.
       */
      private val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject(
          responseName = "updateContact",
          fieldName = "updateContact",
          arguments = mapOf(
            "input" to mapOf(
            "kind" to "Variable",
            "variableName" to "input"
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
          ),
          optional = true,
          conditions = null
        )
      )
      /**
       * readObject calls the lambda with a reader scoped to the updateContact object and yields
       * null without calling it when the value is null.
       */
      operator fun invoke(reader: ResponseReader): Data {
        return Data(
          updateContact = reader.readObject(FIELDS[0]) { reader ->
                  UpdateContact.invoke(reader)
                  }
          )
      }
    }
  }
  data class UpdateContact(
    val __typename: String,
    val contact: Contact?,
    val syncResult: SyncResult?
  ) {
    fun marshaller(): ResponseFieldMarshaller = object :
        ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(FIELDS[0], __typename)
        writer.writeObject(FIELDS[1], contact?.marshaller())
        writer.writeObject(FIELDS[2], syncResult?.marshaller())
      }
    }
    companion object {
      /**
       * The indexes are fixed, with 0 for __typename, 1 for contact and 2 for syncResult, and both
       * invoke and marshal rely on that order.
       */
      private val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString(
          responseName = "__typename",
          fieldName = "__typename",
          arguments = null,
          optional = false,
          conditions = null
        ),
        ResponseField.forObject(
          responseName = "contact",
          fieldName = "contact",
          arguments = null,
          optional = true,
          conditions = null
        ),
        ResponseField.forObject(
          responseName = "syncResult",
          fieldName = "syncResult",
          arguments = null,
          optional = true,
          conditions = null
        )
      )
      /**
       * __typename is required, and the !! throws NullPointerException if the reader yields null
       * for it, while contact and syncResult may each be null.
       */
      operator fun invoke(reader: ResponseReader): UpdateContact {
        return UpdateContact(
          __typename = reader.readString(FIELDS[0])!!,
          contact = reader.readObject(FIELDS[1]) { reader ->
                  Contact.invoke(reader)
                  },
          syncResult = reader.readObject(FIELDS[2]) { reader ->
                  SyncResult.invoke(reader)
                  }
          )
      }
    }
  }
  /**
   * Holds the contact's type name and, in Fragments, the AgentContactDetail fields, which are read
   * from the same JSON object rather than a nested one.
   */
  data class Contact(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = object :
        ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(FIELDS[0], __typename)
        // Fragment fields are written into the same writer, not into a nested object, matching how
        // invoke reads them.
        fragments.marshaller().marshal(writer)
      }
    }
    companion object {
      private val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString(
          responseName = "__typename",
          fieldName = "__typename",
          arguments = null,
          optional = false,
          conditions = null
        ),
        ResponseField.forString(
          responseName = "__typename",
          fieldName = "__typename",
          arguments = null,
          optional = false,
          conditions = null
        )
      )
      operator fun invoke(reader: ResponseReader): Contact {
        return Contact(
          __typename = reader.readString(FIELDS[0])!!,
          fragments = Fragments.invoke(reader)
          )
      }
    }
    data class Fragments(
      val agentContactDetail: AgentContactDetail
    ) {
      fun marshaller(): ResponseFieldMarshaller = object :
          ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(agentContactDetail.marshaller())
        }
      }
      companion object {
        private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment(
            responseName = "__typename",
            fieldName = "__typename",
            conditions = null
          )
        )
        // The fragment is read from the same object as the enclosing contact.
        operator fun invoke(reader: ResponseReader): Fragments {
          // The !! turns a null fragment result into a NullPointerException, so a non-null contact
          // in the reply must carry the AgentContactDetail fields.
          return Fragments(
            agentContactDetail = reader.readFragment(FIELDS[0]) { r ->
                     AgentContactDetail.invoke(r)
                     }!!
            )
        }
      }
    }
  }
  /**
   * This has the same shape as Contact, but carries the ContactSyncResult fields, status and
   * message, in place of the contact details.
   */
  data class SyncResult(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = object :
        ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(FIELDS[0], __typename)
        // As in Contact, the fragment writes its fields into the sync result's own object.
        fragments.marshaller().marshal(writer)
      }
    }
    companion object {
      private val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString(
          responseName = "__typename",
          fieldName = "__typename",
          arguments = null,
          optional = false,
          conditions = null
        ),
        ResponseField.forString(
          responseName = "__typename",
          fieldName = "__typename",
          arguments = null,
          optional = false,
          conditions = null
        )
      )
      operator fun invoke(reader: ResponseReader): SyncResult {
        return SyncResult(
          __typename = reader.readString(FIELDS[0])!!,
          fragments = Fragments.invoke(reader)
          )
      }
    }
    data class Fragments(
      val contactSyncResult: ContactSyncResult
    ) {
      fun marshaller(): ResponseFieldMarshaller = object :
          ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(contactSyncResult.marshaller())
        }
      }
      companion object {
        private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment(
            responseName = "__typename",
            fieldName = "__typename",
            conditions = null
          )
        )
        // The fragment is read from the same object as the enclosing sync result.
        operator fun invoke(reader: ResponseReader): Fragments {
          // A non-null syncResult without the ContactSyncResult fields makes this !! throw
          // NullPointerException.
          return Fragments(
            contactSyncResult = reader.readFragment(FIELDS[0]) { r ->
                    ContactSyncResult.invoke(r)
                    }!!
            )
        }
      }
    }
  }
  companion object {
    /**
     * The name has to match the one after the mutation keyword in QUERY_DOCUMENT.
     */
    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UpdateContactForParagon"
    }
    /**
     * trimMargin strips each line up to its bar, and each ${'$'} yields a literal dollar sign; the
     * minifier then collapses whitespace before the text is sent. Both fragment definitions follow
     * the mutation so the spreads resolve, and the aliases contactPhoneNumbers and
     * contactEmailAddresses become the response keys for those lists.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        """
        |mutation UpdateContactForParagon(${'$'}input: UpdateContactInput!, ${'$'}paragonUsername: String!, ${'$'}paragonPassword: String!) {
        |  updateContact(input: ${'$'}input, sync: {paragon: {username: ${'$'}paragonUsername, password: ${'$'}paragonPassword}}) {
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
  }
}
