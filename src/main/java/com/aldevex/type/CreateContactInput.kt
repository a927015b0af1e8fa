/*
 * Turns a contact-creation input into GraphQL input fields by writing each field to an Apollo
 * InputFieldWriter. Each optional field is wrapped in Input, and the marshaller writes it only
 * when that Input is defined. This lets a caller tell an omitted field apart from one explicitly
 * set to null. refId and sourceType are plain values and are written on every call. The list
 * fields pass each element to that element's own marshaller, so nested email-address and
 * phone-number inputs go through the same writer.
 */
package com.aldevex.type

data class CreateContactInput(
	val agentId: com.apollographql.apollo.api.Input<kotlin.String> = com.apollographql.apollo.api.Input.absent(),
	val emailAddresses: com.apollographql.apollo.api.Input<kotlin.collections.List<ContactEmailAddressInput?>> = com.apollographql.apollo.api.Input.absent(),
	val firstName: com.apollographql.apollo.api.Input<kotlin.String> = com.apollographql.apollo.api.Input.absent(),
	val lastName: com.apollographql.apollo.api.Input<kotlin.String> = com.apollographql.apollo.api.Input.absent(),
	val notes: com.apollographql.apollo.api.Input<kotlin.String> = com.apollographql.apollo.api.Input.absent(),
	val phoneNumbers: com.apollographql.apollo.api.Input<kotlin.collections.List<ContactPhoneNumberInput?>> = com.apollographql.apollo.api.Input.absent(),
	val photoUrl: com.apollographql.apollo.api.Input<kotlin.String> = com.apollographql.apollo.api.Input.absent(),
	val refId: kotlin.String,
	val sourceType: kotlin.String
) : com.apollographql.apollo.api.InputType {
	override fun marshaller(): com.apollographql.apollo.api.internal.InputFieldMarshaller = object : com.apollographql.apollo.api.internal.InputFieldMarshaller {
		override fun marshal(writer: com.apollographql.apollo.api.internal.InputFieldWriter) {
			// agentId, like refId below, goes through writeCustom with CustomType.ID, so it is
			// encoded by the adapter for the ID scalar rather than by writeString.
			if (agentId.defined) {
				writer.writeCustom("agentId", CustomType.ID, agentId.value)
			}
			if (emailAddresses.defined) {
				val __emailAddresses = emailAddresses.value
				// A list that is defined but null makes the let yield no ListWriter, so null is
				// passed for the whole field. A list such as [a, null] instead writes a's object,
				// then a null item.
				writer.writeList("emailAddresses", __emailAddresses?.let { object : com.apollographql.apollo.api.internal.InputFieldWriter.ListWriter {
					override fun write(listItemWriter: com.apollographql.apollo.api.internal.InputFieldWriter.ListItemWriter) {
						// The ListWriter is a callback, so this loop runs only when the writer
						// invokes write, not when writeList is called here.
						__emailAddresses.forEach {
							listItemWriter.writeObject(it?.let { it.marshaller() })
						}
					}
				}
				})
			}
			if (firstName.defined) {
				writer.writeString("firstName", firstName.value)
			}
			if (lastName.defined) {
				writer.writeString("lastName", lastName.value)
			}
			if (notes.defined) {
				writer.writeString("notes", notes.value)
			}
			if (phoneNumbers.defined) {
				val __phoneNumbers = phoneNumbers.value
				writer.writeList("phoneNumbers", __phoneNumbers?.let { object : com.apollographql.apollo.api.internal.InputFieldWriter.ListWriter {
					override fun write(listItemWriter: com.apollographql.apollo.api.internal.InputFieldWriter.ListItemWriter) {
						__phoneNumbers.forEach {
							listItemWriter.writeObject(it?.let { it.marshaller() })
						}
					}
				}
				})
			}
			if (photoUrl.defined) {
				writer.writeString("photoUrl", photoUrl.value)
			}
			// There is no defined check here, because refId and sourceType are required
			// constructor arguments and are always present.
			writer.writeCustom("refId", CustomType.ID, refId)
			writer.writeString("sourceType", sourceType)
		}
	}

}
