/*
 * Builds an Apollo GraphQL mutation that creates a contact and passes Paragon credentials in the
 * same request so the server can sync the new contact there. The three constructor values become
 * the request variables, and the request body is built from the minified operation text below.
 * Responses are parsed through DataResponseMapper into Data, then CreateContact, then Contact and
 * SyncResult. Each nested type reads `__typename` and then one fragment (AgentContactDetail or
 * ContactSyncResult) from the same reader, and its marshaller writes them back in that order.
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
 * Two instances are equal, and hash alike, only when all three constructor values match.
 */
class CreateContactForParagonMutation(
  val input: CreateContactInput,
  val paragonUsername: String,
  val paragonPassword: String
) : Mutation<CreateContactForParagonMutation.Data,
    CreateContactForParagonMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The names written here must match `$input`, `$paragonUsername` and `$paragonPassword` in the
    // operation definition. `input` is written as a nested object through its own marshaller.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
      writer ->
      writer.writeObject("input", input.marshaller())
      writer.writeString("paragonUsername", paragonUsername)
      writer.writeString("paragonPassword", paragonPassword)
    }

    // `linkedMapOf` keeps insertion order, so the entries appear in the same order the marshaller
    // writes them.
    override fun valueMap(): Map<String, Any> = linkedMapOf<String, Any>(
        "input" to input,
        "paragonUsername" to paragonUsername,
        "paragonPassword" to paragonPassword
    )
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = DataResponseMapper()

  /**
   * `false` turns off automatic persisted queries and `true` includes the query document, so this
   * body carries the full minified text.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  /**
   * `apply` returns the same Data instance, so whatever `adaptData` returns is discarded; a null
   * `data` stays null without calling it.
   */
  override fun wrapData(data: Data?): com.aldevex.CreateContactForParagonMutation.Data? =
      data?.apply { adaptData(this) }

  override fun variables(): com.apollographql.apollo.api.Operation.Variables = variables

  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): okio.ByteString = com.apollographql.apollo.api.internal.OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
  /**
   * Uses the default scalar adapters.
   */
  override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  /**
   * Every other `parse` overload ends here: a ByteString is first wrapped in an okio Buffer, and a
   * missing adapters argument becomes DEFAULT.
   */
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

  override fun name(): com.apollographql.apollo.api.OperationName = OPERATION_NAME

  override fun operationId(): String = "a353a079aa44731cdb131dc4536acad139ec10fe8b0a63e6d4af61f1c8dab97c"

  /**
   * By default returns its argument unchanged.
   */
  open fun adaptData(`data`: Data?): Data? = data

  override fun equals(other: Any?): Boolean = if (this === other) {
    true
  } else {
    other is CreateContactForParagonMutation && this.input == other.input &&
        this.paragonUsername ==
        other.paragonUsername &&
        this.paragonPassword == other.paragonPassword
  }

  /**
   * Combines the same three values that `equals` compares, with multiplier 31, so equal operations
   * hash alike.
   */
  override fun hashCode(): Int {
    var result = input.hashCode()
    result = 31 * result + paragonUsername.hashCode()
    result = 31 * result + paragonPassword.hashCode()
    return result
  }

  override fun toString(): String =
      "CreateContactForParagonMutation(input=$input, paragonUsername=$paragonUsername, paragonPassword=$paragonPassword)"

  /**
   * `createContact` is nullable, so a null field in the response maps to null rather than failing.
   */
  data class Data(
    val createContact: CreateContact?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        writer ->
      writer.writeObject(FIELDS[0], createContact?.marshaller())
    }

    companion object {
      /**
       * This argument map mirrors the operation text: `input` refers to the `input` variable, and
       * `sync.paragon.username` and `sync.paragon.password` refer to the two credential variables.
       * `true` marks the field optional.
       */
      val FIELDS = arrayOf(
          ResponseField.forObject("createContact", "createContact", mapOf<String, Any?>(
              "input" to mapOf<String, Any?>(
                  "kind" to "Variable",
                  "variableName" to "input"
              ),
              "sync" to mapOf<String, Any?>(
                  "paragon" to mapOf<String, Any?>(
                      "username" to mapOf<String, Any?>(
                          "kind" to "Variable",
                          "variableName" to "paragonUsername"
                      ),
                      "password" to mapOf<String, Any?>(
                          "kind" to "Variable",
                          "variableName" to "paragonPassword"
                      )
                  )
              )
          ), true,
              null)
      )

      /**
       * The lambda's reader is scoped to the `createContact` object, and `CreateContact.map` reads
       * its fields from it.
       */
      fun map(reader: ResponseReader): Data = Data(
          createContact = reader.readObject<CreateContact>(FIELDS[0]) {
            reader ->
            CreateContact.map(reader)
          }
      )
    }
  }

  data class Contact(
    val __typename: String,
    val fragments: Fragments
  ) {
    /**
     * The fragment writes into the same writer right after `__typename`, so its fields sit at this
     * object's level, not under a nested key.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val agentContactDetail: AgentContactDetail
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(agentContactDetail.marshaller())
      }

      companion object {
        val FIELDS = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * `!!` turns a missing AgentContactDetail fragment into a NullPointerException instead of
         * a null field.
         */
        fun map(reader: ResponseReader): Fragments {
          val _FIELDS = FIELDS
          return Fragments(
              agentContactDetail = reader.readFragment<AgentContactDetail>(_FIELDS[0]) {
            reader ->
            AgentContactDetail.invoke(reader)
          }!!

          )
        }
      }
    }

    companion object {
      val FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * `__typename` is required, so `!!` throws if it is absent. Fragments are then read from the
       * same reader.
       */
      fun map(reader: ResponseReader): Contact = Contact(
          __typename = reader.readString(FIELDS[0])!!,
          fragments = Fragments.map(reader)
      )
    }
  }

  /**
   * Has the same shape as Contact, but carries the ContactSyncResult fragment.
   */
  data class SyncResult(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val contactSyncResult: ContactSyncResult
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(contactSyncResult.marshaller())
      }

      companion object {
        val FIELDS = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * As in Contact.Fragments, a missing fragment throws through `!!`.
         */
        fun map(reader: ResponseReader): Fragments {
          val _FIELDS = FIELDS
          return Fragments(
              contactSyncResult = reader.readFragment<ContactSyncResult>(_FIELDS[0]) {
            reader ->
            ContactSyncResult.invoke(reader)
          }!!

          )
        }
      }
    }

    companion object {
      val FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      fun map(reader: ResponseReader): SyncResult = SyncResult(
          __typename = reader.readString(FIELDS[0])!!,
          fragments = Fragments.map(reader)
      )
    }
  }

  /**
   * `__typename` is required, while `contact` and `syncResult` may each be absent.
   */
  data class CreateContact(
    val __typename: String,
    val contact: Contact?,
    val syncResult: SyncResult?
  ) {
    /**
     * Writes fields in FIELDS index order: `__typename`, then `contact`, then `syncResult`; a null
     * child writes a null object.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(FIELDS[0], __typename)
      writer.writeObject(FIELDS[1], contact?.marshaller())
      writer.writeObject(FIELDS[2], syncResult?.marshaller())
    }

    companion object {
      val FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("contact", "contact", null, true, null),
          ResponseField.forObject("syncResult", "syncResult", null, true, null)
      )

      /**
       * `readObject` returns null for a null or absent object, so a response carrying only a
       * `syncResult` still maps, with `contact` = null.
       */
      fun map(reader: ResponseReader): CreateContact = CreateContact(
          __typename = reader.readString(FIELDS[0])!!,
          contact = reader.readObject(FIELDS[1]) { reader ->
            Contact.map(reader)
          },
          syncResult = reader.readObject(FIELDS[2]) { reader ->
            SyncResult.map(reader)
          }
      )
    }
  }

  companion object {
    /**
     * The full operation text plus both fragment definitions. The selections here must match what
     * AgentContactDetail and ContactSyncResult read, or mapping will miss fields.
     */
    const val OPERATION_DEFINITION_UNWRAPPED_VALUE: String = "mutation CreateContactForParagon(\$input: CreateContactInput!, \$paragonUsername: String!, \$paragonPassword: String!) {\n  createContact(input: \$input, sync: {paragon: {username: \$paragonUsername, password: \$paragonPassword}}) {\n    __typename\n    contact {\n      __typename\n      ...AgentContactDetail\n    }\n    syncResult {\n      __typename\n      ...ContactSyncResult\n    }\n  }\n}\nfragment AgentContactDetail on Contact {\n  __typename\n  id\n  firstName\n  lastName\n  photoUrl\n  notes\n  activeSince\n  sources {\n    __typename\n    sourceType\n  }\n  contactPhoneNumbers: phoneNumbers {\n    __typename\n    id\n    editable\n    fieldName\n    phoneNumber\n    sourceType\n    refId\n  }\n  contactEmailAddresses: emailAddresses {\n    __typename\n    id\n    editable\n    emailAddress\n    fieldName\n    sourceType\n    refId\n  }\n  savedListings {\n    __typename\n    name\n    sourceType\n    listings {\n      __typename\n      mlsNumber\n      uid\n    }\n  }\n  savedSearches {\n    __typename\n    name\n    refId\n    sourceType\n    criteriaDescription\n  }\n}\nfragment ContactSyncResult on SyncResult {\n  __typename\n  status\n  message\n}"

    /**
     * Minifying collapses whitespace; this is the text `queryDocument()` returns and the body
     * includes.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          OPERATION_DEFINITION_UNWRAPPED_VALUE)

    /**
     * Must match the name declared in the operation text.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CreateContactForParagon"
    }
  }
}
