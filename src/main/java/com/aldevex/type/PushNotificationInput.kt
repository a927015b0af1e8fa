/*
 * Turns a push-notification input into GraphQL input fields, writing each field only when its
 * Input is defined. Every field defaults to absent, so an instance built with all defaults writes
 * no fields. A field explicitly set to null is still passed to the writer as null.
 */
package com.aldevex.type

data class PushNotificationInput(
	val accountId: com.apollographql.apollo.api.Input<kotlin.String> = com.apollographql.apollo.api.Input.absent(),
	val `data`: com.apollographql.apollo.api.Input<kotlin.String> = com.apollographql.apollo.api.Input.absent(),
	val environment: com.apollographql.apollo.api.Input<kotlin.String> = com.apollographql.apollo.api.Input.absent(),
	val target: com.apollographql.apollo.api.Input<PushNotificationTarget> = com.apollographql.apollo.api.Input.absent(),
	val text: com.apollographql.apollo.api.Input<kotlin.String> = com.apollographql.apollo.api.Input.absent(),
	val title: com.apollographql.apollo.api.Input<kotlin.String> = com.apollographql.apollo.api.Input.absent()
) : com.apollographql.apollo.api.InputType {
	override fun marshaller(): com.apollographql.apollo.api.internal.InputFieldMarshaller = object : com.apollographql.apollo.api.internal.InputFieldMarshaller {
		override fun marshal(writer: com.apollographql.apollo.api.internal.InputFieldWriter) {
			// accountId is encoded through the ID custom scalar, while every other field here is
			// written as a plain string.
			if (accountId.defined) {
				writer.writeCustom("accountId", CustomType.ID, accountId.value)
			}
			if (data.defined) {
				writer.writeString("data", data.value)
			}
			if (environment.defined) {
				writer.writeString("environment", environment.value)
			}
			if (target.defined) {
				// The target enum is sent as its rawValue string. Because of the safe call, a
				// defined target holding null writes null.
				writer.writeString("target", target.value?.rawValue)
			}
			if (text.defined) {
				writer.writeString("text", text.value)
			}
			if (title.defined) {
				writer.writeString("title", title.value)
			}
		}
	}

}
