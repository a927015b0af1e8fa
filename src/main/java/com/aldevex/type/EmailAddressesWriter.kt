/*
 * Marshals each contact email address input in order as one list item; null entries still become
 * items.
 */
package com.aldevex.type

import com.apollographql.apollo.api.internal.InputFieldWriter

class EmailAddressesWriter(private val emailAddresses: List<ContactEmailAddressInput?>) : InputFieldWriter.ListWriter {
  override fun write(listItemWriter: InputFieldWriter.ListItemWriter) {
    // A null entry passes null to writeObject instead of being skipped, so the item count matches
    // the list.
    emailAddresses.forEach { emailAddress ->
        listItemWriter.writeObject(emailAddress?.marshaller())
      }
  }
}
