/*
 * Turns a notification-preference input into GraphQL input fields. The enabled field is written on
 * every call, and the three Input-wrapped fields are written only when they are defined.
 * notificationTypes is written as a string list through a ListWriter callback that walks the list
 * when the writer calls it.
 */
package com.aldevex.type

data class NotificationPreferenceInput(
	val accountId: com.apollographql.apollo.api.Input<kotlin.String> = com.apollographql.apollo.api.Input.absent(),
	val enabled: kotlin.Boolean,
	val notificationType: com.apollographql.apollo.api.Input<kotlin.String> = com.apollographql.apollo.api.Input.absent(),
	val notificationTypes: com.apollographql.apollo.api.Input<kotlin.collections.List<kotlin.String?>> = com.apollographql.apollo.api.Input.absent()
) : com.apollographql.apollo.api.InputType {
	override fun marshaller(): com.apollographql.apollo.api.internal.InputFieldMarshaller = object : com.apollographql.apollo.api.internal.InputFieldMarshaller {
		override fun marshal(writer: com.apollographql.apollo.api.internal.InputFieldWriter) {
			if (accountId.defined) {
				writer.writeCustom("accountId", CustomType.ID, accountId.value)
			}
			// enabled is a non-null Boolean, so it is sent on every call, including when it is
			// false.
			writer.writeBoolean("enabled", enabled)
			if (notificationType.defined) {
				writer.writeString("notificationType", notificationType.value)
			}
			if (notificationTypes.defined) {
				val __notificationTypes = notificationTypes.value
				// A defined but null list passes null instead of a ListWriter. Null entries inside
				// a non-null list are handed to writeString one item at a time.
				writer.writeList("notificationTypes", __notificationTypes?.let { object : com.apollographql.apollo.api.internal.InputFieldWriter.ListWriter {
					override fun write(listItemWriter: com.apollographql.apollo.api.internal.InputFieldWriter.ListItemWriter) {
						__notificationTypes.forEach {
							listItemWriter.writeString(it)
						}
					}
				}
				})
			}
		}
	}

}
