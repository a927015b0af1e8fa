/*
 * Defines a GraphQL mutation for the Apollo runtime that sends a list of contact inputs and reads
 * back the contacts the server created. Outgoing, the `variables` object writes the `input` list
 * item by item, and the `composeRequestBody` overloads pass this operation to
 * `OperationRequestBodyComposer`. Incoming, every `parse` overload ends in
 * `SimpleOperationResponseParser`, which uses `DataMapper` to build the tree `Data` →
 * `CreateContacts` → `Contact` → `Fragments` → `AgentContact`. Each level also has a marshaller
 * that writes the same tree back out in that order.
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
import com.aldevex.fragment.AgentContact
import com.aldevex.type.CreateContactInput
import java.io.IOException
import okio.ByteString

/**
 * Equality and hash code depend only on the `input` list, so two instances built from equal lists
 * are interchangeable.
 */
class CreateContactsMutation(val input: List<CreateContactInput?>) : Mutation<CreateContactsMutation.Data, CreateContactsMutation.Data, Operation.Variables> {
  /**
   * Built once per instance and left out of Java serialization; both `marshal` and `valueMap` read
   * the constructor's `input` list each time they run.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables()  {
    public override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller  {
      @Throws(IOException::class)
      public override fun marshal(writer: InputFieldWriter) {
        // The loop does not skip nulls: a null element passes a null marshaller to `writeObject`,
        // so every input position yields one item call.
        writer.writeList("input") { listItemWriter ->
          for (value in input) {
            listItemWriter.writeObject(value?.marshaller())
          }
        }
      }
    }

    // Holds the raw `CreateContactInput` list, not its marshalled form.
    public override fun valueMap(): Map<String, Any> {
      val result = mutableMapOf<String, Any>()
      result["input"] = input
      return result
    }
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Fixes the flags at no automatic persisting and query text included, then uses the given
   * adapters.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString {
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
  }

  override fun variables(): Operation.Variables = variables

  /**
   * General overload that the shorter `composeRequestBody` forms resolve to.
   */
  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): okio.ByteString = com.apollographql.apollo.api.internal.OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
  override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  /**
   * Copies the bytes into a new `Buffer` so the source-based overload does the parsing.
   */
  override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

  public override fun responseFieldMapper(): ResponseFieldMapper<Data> = DataMapper()

  /**
   * The same fixed string is returned for every instance, whatever the input.
   */
  public override fun operationId(): String = "0bcb689813545cf77989cf22c9bf762ccc81aeb758c021d91851677d41f595ca"

  /**
   * The wrapped type is `Data` itself, so data passes through unchanged, null included.
   */
  public override fun wrapData(data: Data?): Data? = data

  override fun equals(other: Any?): Boolean {
    return if (this === other) {
      true
    } else (other is CreateContactsMutation && input == (other as CreateContactsMutation).input)
  }

  override fun hashCode(): Int = input.hashCode()

  override fun toString(): String = "CreateContactsMutation(input=$input)"

  data class Data(val createContacts: CreateContacts?) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      public override fun marshal(writer: ResponseWriter) {
        writer.writeObject(fields[0], createContacts?.marshaller())
      }
    }

    companion object {
      /**
       * The argument map binds the field's `input` argument to the operation variable named
       * `input`; the `true` marks `createContacts` as optional.
       */
      private val fields = arrayOf(
        ResponseField.forObject("createContacts", "createContacts",
          mapOf(Pair("input",
          mapOf(
                        Pair("kind", "Variable"),
                        Pair("variableName", "input")
                      )
                    )),
          true, null))

      operator fun invoke(reader: ResponseReader): Data {
        // Nested parsing is delegated to `CreateContacts.invoke` with the sub-reader for that
        // object.
        val createContacts = reader.readObject<CreateContacts>(fields[0]) { r0: ResponseReader -> CreateContacts.invoke(r0) }

        return Data(createContacts = createContacts)
      }
    }
  }

  data class CreateContacts(val __typename: String, val contacts: List<Contact?>?) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(fields[0], __typename)
      // If `contacts` is null, the `?.forEach` writes no items; null entries inside the list pass
      // null marshallers.
      writer.writeList(fields[1], contacts) { value, listItemWriter ->
        value?.forEach { contact -> listItemWriter.writeObject(contact?.marshaller()) }
      }
    }

    companion object {
      private val fields = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false,
                                    null),
        ResponseField.forList("contacts", "contacts", null, true, null))

      /**
       * Fields are read in declared order: `__typename` first, then the list whose items each
       * parse as a `Contact`.
       */
      operator fun invoke(reader: ResponseReader): CreateContacts {
        val __typename = reader.readString(fields[0])

        val contacts = reader.readList<Contact>(
                fields[1]) {
                        listItemReader ->
                            listItemReader.readObject<Contact> { r0: ResponseReader -> Contact.invoke(r0) } }

        // `__typename` is declared non-optional, so a null read here throws `NullPointerException`
        // from `!!`.
        return CreateContacts(__typename = __typename!!, contacts = contacts)
      }
    }
  }

  data class Contact(val __typename: String, val fragments: Fragments) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(fields[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      /**
       * `invoke` reads only `fields[0]`; the fragment data is read through `Fragments`.
       */
      private val fields = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false,
                                    null), ResponseField.forString("__typename", "__typename", null,
                false, null))

      operator fun invoke(reader: ResponseReader): Contact {
        val __typename = reader.readString(fields[0])

        // `Fragments` reads from the same reader, so the `AgentContact` values come from the same
        // JSON object as this contact's `__typename`.
        val fragments = Fragments.invoke(reader)

        return Contact(__typename = __typename!!, fragments = fragments)
      }
    }

    /**
     * Wraps the one fragment that `Contact` spreads; the marshaller writes it inline through
     * `writeFragment`.
     */
    data class Fragments(val agentContact: AgentContact) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(agentContact.marshaller())
      }

      companion object {
        private val fields = arrayOf(
          ResponseField.forFragment("__typename", "__typename",
                                            null))

        operator fun invoke(reader: ResponseReader): Fragments {
          val agentContact = reader.readFragment<AgentContact>(fields[0]) { r0: ResponseReader ->
            AgentContact.invoke(r0) }

          // `readFragment` can give null, and `!!` turns that into a `NullPointerException`,
          // because the property is non-null.
          return Fragments(agentContact = agentContact!!)
        }
      }
    }
  }

  /**
   * Instance returned by `responseFieldMapper`; it maps the root reader straight to `Data.invoke`.
   */
  class DataMapper : ResponseFieldMapper<Data> {
    override fun map(responseReader: ResponseReader): Data {
      return Data(responseReader)
    }
  }

  companion object {
    private val OPERATION_NAME: OperationName = object : OperationName {
      public override fun name(): String = "CreateContacts"
    }

    /**
     * Minified once when the companion is initialised; the text carries both the mutation and the
     * `AgentContact` fragment it spreads on each contact.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("mutation CreateContacts(\$input: [CreateContactInput]!) {\n  createContacts(input: \$input) {\n    __typename\n    contacts {\n      __typename\n      ...AgentContact\n    }\n  }\n}\nfragment AgentContact on Contact {\n  __typename\n  id\n  firstName\n  lastName\n  sources {\n    __typename\n    sourceType\n  }\n}")
  }
}
