/*
 * Holds the variables for a contact update, with each optional field wrapped in Input. The
 * marshaller writes only the fields whose Input is defined, in a fixed order. sourceType is the
 * one required field and is always written. The two list fields are handed to EmailAddressesWriter
 * and PhoneNumbersWriter, which write each entry in turn.
 */
package com.aldevex.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class UpdateContactInput(
  val emailAddresses: Input<List<ContactEmailAddressInput?>> =
      Input.absent(),
  val firstName: Input<String> = Input.absent(),
  val hidden: Input<Boolean> = Input.absent(),
  val id: Input<String> = Input.absent(),
  val lastName: Input<String> = Input.absent(),
  val notes: Input<String> = Input.absent(),
  val phoneNumbers: Input<List<ContactPhoneNumberInput?>> =
      Input.absent(),
  val photoUrl: Input<String> = Input.absent(),
  val sourceType: String,
  val invite: Input<Boolean> = Input.absent()
) : InputType {

  override fun marshaller():
      InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (emailAddresses.defined) {
      // A null list gives writeList a null writer rather than an EmailAddressesWriter.
      writer.writeList("emailAddresses", emailAddresses.value?.let { EmailAddressesWriter(it) })
    }
    if (firstName.defined) {
      writer.writeString("firstName", firstName.value)
    }
    if (hidden.defined) {
      writer.writeBoolean("hidden", hidden.value)
    }
    if (id.defined) {
      // The id is written as the ID custom scalar rather than as a plain string.
      writer.writeCustom("id", CustomType.ID, id.value)
    }
    if (lastName.defined) {
      writer.writeString("lastName", lastName.value)
    }
    if (notes.defined) {
      writer.writeString("notes", notes.value)
    }
    if (phoneNumbers.defined) {
      writer.writeList("phoneNumbers", phoneNumbers.value?.let { PhoneNumbersWriter(it) })
    }
    if (photoUrl.defined) {
      writer.writeString("photoUrl", photoUrl.value)
    }
    writer.writeString("sourceType", sourceType)
    if (invite.defined) {
      writer.writeBoolean("invite", invite.value)
    }
  }
}
