/*
 * Defines a GraphQL mutation that sends one NotificationPreferenceInput and reads back a list of
 * preference records. A caller builds the mutation with an input, and the Apollo runtime calls
 * variables() and composeRequestBody to serialize the request, writing the input under the "input"
 * key through the input's own marshaller. For a response, parse hands the bytes to
 * SimpleOperationResponseParser, which uses responseFieldMapper to build Data, and Data builds
 * each UpdateAccountNotificationPreference from its item reader. The marshallers on Data and on
 * the record write the same fields, in the same order, that the readers consume.
 */
package com.aldevex

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.aldevex.type.NotificationPreferenceInput
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class UpdateAccountNotificationPreferencesMutation(
	val input: NotificationPreferenceInput
) : Mutation<UpdateAccountNotificationPreferencesMutation.Data, UpdateAccountNotificationPreferencesMutation.Data, Operation.Variables> {
	override fun operationId(): String = operationId

	override fun queryDocument(): String = document

	override fun name(): OperationName = operationName

	/**
	 * This overload composes the body without automatic persisted queries and with the full query
	 * document, so the server receives the query text and not only the operation id.
	 */
	override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = com.apollographql.apollo.api.internal.OperationRequestBodyComposer.compose(
			this, false, true, scalarTypeAdapters)

	// The response data is passed through unchanged.
	fun adaptData(data: UpdateAccountNotificationPreferencesMutation.Data?): UpdateAccountNotificationPreferencesMutation.Data? = data

	/**
	 * Because adaptData returns its argument, wrapData yields the parsed Data unchanged, or null
	 * when the response carried no data.
	 */
	override fun wrapData(response: UpdateAccountNotificationPreferencesMutation.Data?): UpdateAccountNotificationPreferencesMutation.Data? = adaptData(response)

	/**
	 * Each call returns a new mapper, and its map delegates to Data.invoke, so the parsing rules
	 * live in Data's companion.
	 */
	override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
		override fun map(responseReader: ResponseReader): Data = Data.invoke(
				responseReader)
	}

	/**
	 * The backing field is excluded from Java serialization, and since it is not a constructor
	 * parameter it takes no part in equals or hashCode. Both methods read input at call time, so
	 * they always reflect this instance's input.
	 */
	@Transient
	private val variables: Operation.Variables = object  : Operation.Variables() {
		// A new map with a single "input" entry is built on each call, and it holds the same
		// object that was passed to the constructor.
		override fun valueMap(): Map<String, Any> = mutableMapOf<String, Any>().also {
			it["input"] = input
		}

		override fun marshaller(): InputFieldMarshaller = object  : InputFieldMarshaller {
			override fun marshal(writer: InputFieldWriter) {
				// Writes the input as a nested object and leaves its field layout to
				// NotificationPreferenceInput's marshaller.
				writer.writeObject("input", input.marshaller())
			}
		}
	}

	override fun variables(): Operation.Variables = variables

	override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): okio.ByteString = com.apollographql.apollo.api.internal.OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
	/**
	 * The overloads that take no adapters fall back to ScalarTypeAdapters.DEFAULT.
	 */
	override fun composeRequestBody(): okio.ByteString = composeRequestBody(com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
	override fun parse(source: okio.BufferedSource, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = com.apollographql.apollo.api.internal.SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
	/**
	 * Copies the bytes into an okio Buffer so that ByteString input goes through the same
	 * BufferedSource parsing path.
	 */
	override fun parse(byteString: okio.ByteString, scalarTypeAdapters: com.apollographql.apollo.api.ScalarTypeAdapters): com.apollographql.apollo.api.Response<Data> = parse(okio.Buffer().write(byteString), scalarTypeAdapters)
	override fun parse(source: okio.BufferedSource): com.apollographql.apollo.api.Response<Data> = parse(source, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)
	override fun parse(byteString: okio.ByteString): com.apollographql.apollo.api.Response<Data> = parse(byteString, com.apollographql.apollo.api.ScalarTypeAdapters.DEFAULT)

	/**
	 * This is the response root, and both the list and its items are nullable, so a null list and
	 * null entries are kept as received.
	 */
	data class Data(
		val updateAccountNotificationPreferences: List<UpdateAccountNotificationPreference?>?
	) : Operation.Data {
		override fun marshaller(): ResponseFieldMarshaller = object  : ResponseFieldMarshaller {
			override fun marshal(writer: ResponseWriter) {
				// A null entry is written through writeObject with a null marshaller, which keeps
				// its position in the list, and if the lambda receives a null list it writes no
				// items.
				writer.writeList(Data.fields[0], updateAccountNotificationPreferences) { value, listItemWriter ->
					(value)?.forEach { value ->
						listItemWriter.writeObject(value?.marshaller()) } }
			}
		}

		companion object {
			/**
			 * The true flag marks the field optional, and the argument map tells the runtime that
			 * its "input" argument comes from the operation variable named "input".
			 */
			private val fields: Array<ResponseField> = arrayOf(ResponseField.forList("updateAccountNotificationPreferences", "updateAccountNotificationPreferences", mapOf<String, Any>("input" to mapOf("kind" to "Variable", "variableName" to "input")), true, null))

			operator fun invoke(reader: ResponseReader): Data {
              // Each item is read as an object and mapped through
              // UpdateAccountNotificationPreference.invoke, and the lambda parameter named
              // readList is that item's object reader.
              val updateAccountNotificationPreferences = reader.readList<UpdateAccountNotificationPreference>(Data.fields[0], { it.readObject { readList ->
                  UpdateAccountNotificationPreference.invoke(
                                  readList) } })

              return Data(
			updateAccountNotificationPreferences)
			}

		}

	}

	/**
	 * The order of entries in fields must match the readers and writers below, from index 0 to 3.
	 */
	data class UpdateAccountNotificationPreference(
		val __typename: String,
		val accountId: Int?,
		val enabled: Boolean?,
		val notificationType: String?
	)  {
		fun marshaller(): ResponseFieldMarshaller = object  : ResponseFieldMarshaller {
			override fun marshal(writer: ResponseWriter) {
				writer.writeString(UpdateAccountNotificationPreference.fields[0], __typename)
				writer.writeInt(UpdateAccountNotificationPreference.fields[1], accountId)
				writer.writeBoolean(UpdateAccountNotificationPreference.fields[2], enabled)
				writer.writeString(UpdateAccountNotificationPreference.fields[3], notificationType)
			}
		}

		companion object {
			/**
			 * Only __typename has the false flag and is required, while accountId, enabled and
			 * notificationType are optional.
			 */
			private val fields: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forInt("accountId", "accountId", null, true, null), ResponseField.forBoolean("enabled", "enabled", null, true, null), ResponseField.forString("notificationType", "notificationType", null, true, null))

			operator fun invoke(reader: ResponseReader): UpdateAccountNotificationPreference {
              // The !! throws a NullPointerException if the response omits __typename or sends
              // null for it, while the three reads below keep null as it comes.
              val __typename = reader.readString(UpdateAccountNotificationPreference.fields[0])!!

              val accountId = reader.readInt(UpdateAccountNotificationPreference.fields[1])

              val enabled = reader.readBoolean(UpdateAccountNotificationPreference.fields[2])

              val notificationType = reader.readString(UpdateAccountNotificationPreference.fields[3])

              return UpdateAccountNotificationPreference(
			__typename, accountId, enabled, notificationType)
			}

		}

	}

	companion object {
		/**
		 * This fixed identifier is returned unchanged by operationId().
		 */
		private const val operationId: String = "85982eee994b3f39c37708cbb978881a4383bf13849e897ba23d8b10cd92c7d4"
		/**
		 * The query text is minified once, when the companion initializes, and queryDocument
		 * returns it; it selects the same four fields that the record reads.
		 */
		private val document: String =
				com.apollographql.apollo.api.internal.QueryDocumentMinifier.minify("mutation UpdateAccountNotificationPreferences(\$input: NotificationPreferenceInput!) {\n  updateAccountNotificationPreferences(input: \$input) {\n    __typename\n    accountId\n    enabled\n    notificationType\n  }\n}")
		private val operationName: OperationName = object  : OperationName {
			// The returned name matches the operation name written in the document text.
			override fun name(): String = "UpdateAccountNotificationPreferences"
		}
	}
}
