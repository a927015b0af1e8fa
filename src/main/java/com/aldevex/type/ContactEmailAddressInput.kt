/*
 * Carries the fields of a contact email address and serializes them as a GraphQL input object,
 * sending only the fields the caller actually set.
 */
package com.aldevex.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class ContactEmailAddressInput(
  val emailAddress: Input<String?> = Input.absent(),
  val fieldName: Input<String?> = Input.absent(),
  val refId: Input<String?> = Input.absent(),
  val sourceType: Input<String?> = Input.absent()
) : InputType {
  /**
   * Each field is checked with defined, so an absent Input is left out of the object entirely,
   * while one explicitly set to null is still written as null.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (emailAddress.defined) {
      writer.writeString("emailAddress", emailAddress.value)
    }
    if (fieldName.defined) {
      writer.writeString("fieldName", fieldName.value)
    }
    if (refId.defined) {
      // refId is written through writeCustom with the ID scalar, so it is serialized using that
      // scalar's mapping rather than as a plain string field.
      writer.writeCustom("refId", CustomType.ID, refId.value)
    }
    if (sourceType.defined) {
      writer.writeString("sourceType", sourceType.value)
    }
  }
}
