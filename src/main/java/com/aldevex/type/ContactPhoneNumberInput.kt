/*
 * Carries the fields of a contact phone number and serializes them as a GraphQL input object,
 * writing only the fields that were explicitly provided.
 */
package com.aldevex.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class ContactPhoneNumberInput(
  val fieldName: Input<String?> = Input.absent(),
  val phoneNumber: Input<String?> = Input.absent(),
  val refId: Input<String?> = Input.absent(),
  val sourceType: Input<String?> = Input.absent()
) : InputType {
  /**
   * Fields left at Input.absent() are skipped, letting the server tell an omitted field from one
   * deliberately cleared with a null value.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (fieldName.defined) {
      writer.writeString("fieldName", fieldName.value)
    }
    if (phoneNumber.defined) {
      writer.writeString("phoneNumber", phoneNumber.value)
    }
    if (refId.defined) {
      // refId uses the custom ID scalar rather than writeString, matching its declared GraphQL
      // type while still holding a Kotlin String.
      writer.writeCustom("refId", CustomType.ID, refId.value)
    }
    if (sourceType.defined) {
      writer.writeString("sourceType", sourceType.value)
    }
  }
}
