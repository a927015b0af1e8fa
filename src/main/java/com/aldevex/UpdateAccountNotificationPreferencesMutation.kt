package com.aldevex

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.g_2
import com.apollographql.apollo.api.h_2
import com.apollographql.apollo.api.i_2
import com.apollographql.apollo.api.internal.e_2
import com.apollographql.apollo.api.internal.f_2
import com.apollographql.apollo.api.internal.j_2
import com.apollographql.apollo.api.internal.k
import com.apollographql.apollo.api.internal.l
import com.apollographql.apollo.api.internal.m
import com.aldevex.type.NotificationPreferenceInput
import okio.ByteString

/**
 * Equality and hashCode depend only on input, because variables is declared outside the
 * constructor.
 */
data class UpdateAccountNotificationPreferencesMutation(
	val input: NotificationPreferenceInput
) : g_2<UpdateAccountNotificationPreferencesMutation.Data, UpdateAccountNotificationPreferencesMutation.Data, h_2.b> {
	override fun b(): String = operationId

	override fun d(): String = document

	override fun name(): i_2 = operationName

	override fun e(scalarTypeAdapters: ScalarTypeAdapters): ByteString = com.apollographql.apollo.api.internal.g_2.a(
			this, false, true, scalarTypeAdapters)

	// The response data is passed through unchanged.
	fun adaptData(data: UpdateAccountNotificationPreferencesMutation.Data?): UpdateAccountNotificationPreferencesMutation.Data? = data

	/**
	 * Delegates to adaptData, so the response is passed through unchanged.
	 */
	override fun f(response: UpdateAccountNotificationPreferencesMutation.Data?): UpdateAccountNotificationPreferencesMutation.Data? = adaptData(response)

	override fun c(): j_2<Data> = object : j_2<Data> {
		override fun a(responseReader: l): Data = Data.invoke(
				responseReader)
	}

	@Transient
	private val variables: h_2.b = object  : h_2.b{
		override fun c(): Map<String, Any> = mutableMapOf<String, Any>().also {
			// Key "input" matches $input in the document; renaming one without the other sends an
			// unbound variable.
			it["input"] = input
		}

		override fun b(): e_2 = object  : e_2{
			override fun a(writer: f_2) {
				writer.d("input", input.marshaller())
			}
		}
	}

	override fun g(): h_2.b = variables

	data class Data(
		val updateAccountNotificationPreferences: List<UpdateAccountNotificationPreference?>?
	) : h_2.a {
		override fun a(): k = object  : k {
			override fun a(writer: m) {
				writer.d(Data.fields[0], updateAccountNotificationPreferences) { value, listItemWriter ->
					(value)?.forEach { value ->
						listItemWriter.a(value?.marshaller()) } }
			}
		}

		companion object {
			/**
			 * The "input" argument points at the operation variable named "input", not a literal,
			 * so it must match the key in variables and $input in the document.
			 */
			private val fields: Array<ResponseField> = arrayOf(ResponseField.g.f("updateAccountNotificationPreferences", "updateAccountNotificationPreferences", mapOf<String, Any>("input" to mapOf("kind" to "Variable", "variableName" to "input")), true, null))

			operator fun invoke(reader: l): Data {
              val updateAccountNotificationPreferences = reader.j(Data.fields[0], { it.b { readList ->
                  UpdateAccountNotificationPreference.invoke(
                                  readList) } })

              return Data(
			updateAccountNotificationPreferences)
			}

		}

	}

	data class UpdateAccountNotificationPreference(
		val __typename: String,
		val accountId: Int?,
		val enabled: Boolean?,
		val notificationType: String?
	)  {
		fun marshaller(): k = object  : k {
			override fun a(writer: m) {
				writer.f(UpdateAccountNotificationPreference.fields[0], __typename)
				writer.a(UpdateAccountNotificationPreference.fields[1], accountId)
				writer.e(UpdateAccountNotificationPreference.fields[2], enabled)
				writer.f(UpdateAccountNotificationPreference.fields[3], notificationType)
			}
		}

		companion object {
			/**
			 * Order matters: marshaller and invoke address these entries by index 0 to 3, so
			 * reordering or inserting here breaks both.
			 */
			private val fields: Array<ResponseField> = arrayOf(ResponseField.g.h("__typename", "__typename", null, false, null), ResponseField.g.e("accountId", "accountId", null, true, null), ResponseField.g.a("enabled", "enabled", null, true, null), ResponseField.g.h("notificationType", "notificationType", null, true, null))

			operator fun invoke(reader: l): UpdateAccountNotificationPreference {
              // __typename is the only field declared non-nullable below, so a null read throws a
              // NullPointerException instead of building an entry.
              val __typename = reader.i(UpdateAccountNotificationPreference.fields[0])!!

              val accountId = reader.e(UpdateAccountNotificationPreference.fields[1])

              val enabled = reader.h(UpdateAccountNotificationPreference.fields[2])

              val notificationType = reader.i(UpdateAccountNotificationPreference.fields[3])

              return UpdateAccountNotificationPreference(
			__typename, accountId, enabled, notificationType)
			}

		}

	}

	companion object {
		private const val operationId: String = "85982eee994b3f39c37708cbb978881a4383bf13849e897ba23d8b10cd92c7d4"
		/**
		 * The field list here must stay in step with the fields arrays of Data and
		 * UpdateAccountNotificationPreference.
		 */
		private val document: String =
				com.apollographql.apollo.api.internal.h_2.a("mutation UpdateAccountNotificationPreferences(\$input: NotificationPreferenceInput!) {\n  updateAccountNotificationPreferences(input: \$input) {\n    __typename\n    accountId\n    enabled\n    notificationType\n  }\n}")
		private val operationName: i_2 = object  : i_2{
			override fun name(): String = "UpdateAccountNotificationPreferences"
		}
	}
}
