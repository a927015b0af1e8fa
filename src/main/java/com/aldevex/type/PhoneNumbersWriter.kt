/*
 * Marshals each contact phone number input in order as one list item; null entries still become
 * items.
 */
package com.aldevex.type

import com.apollographql.apollo.api.internal.InputFieldWriter

class PhoneNumbersWriter(private val phoneNumbers: List<ContactPhoneNumberInput?>) : InputFieldWriter.ListWriter {
  override fun write(listItemWriter: InputFieldWriter.ListItemWriter) {
    // A null entry passes null to writeObject instead of being skipped, so the item count matches
    // the list.
    phoneNumbers.forEach { phoneNumber ->
        listItemWriter.writeObject(phoneNumber?.marshaller())
      }
  }
}
