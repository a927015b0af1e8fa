/*
 * Converts a contact detail fragment into GraphQL create and update inputs, into the smaller
 * AgentContact, and into a set of SourceType values. Both input builders use the same field
 * mapping. They pass nested emails and phones through the toInput converters below. The two source
 * checks rely on sourceTypes, which maps raw source keys to enum values.
 */
package com.aldevex.contacts.convert

import android.content.Context
import com.apollographql.apollo.api.Input
import com.aldevex.contacts.models.SourceType
import com.aldevex.fragment.AgentContact
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.type.ContactEmailAddressInput
import com.aldevex.type.ContactPhoneNumberInput
import com.aldevex.type.CreateContactInput
import com.aldevex.type.UpdateContactInput

/**
 * Create a [CreateContactInput] from the current contact info, using the given [refId]
 * and a `Manual` source type.
 */
fun AgentContactDetail.toCreateInput(
    refId: String
): CreateContactInput {
    // Email and phone entries that are null are dropped after conversion. The contact-level
    // sourceType is set to Manual whatever sources the contact already had.
    return CreateContactInput(
        emailAddresses = Input.fromNullable(contactEmailAddresses?.map { email -> email?.toInput() }?.filterNotNull()),
        firstName = Input.fromNullable(firstName),
        lastName = Input.fromNullable(lastName),
        notes = Input.fromNullable(notes),
        phoneNumbers = Input.fromNullable(contactPhoneNumbers?.map { phone -> phone?.toInput() }?.filterNotNull()),
        photoUrl = Input.fromNullable(photoUrl),
        refId = refId,
        sourceType = SourceType.Manual.key
    )
}

/**
 * Create an [UpdateContactInput] from the current contact info, including its id.
 */
fun AgentContactDetail.toInput(
): UpdateContactInput {
    // Unlike the create input, this carries the contact's own id and no refId.
    return UpdateContactInput(
        id = Input.fromNullable(this.id),
        emailAddresses = Input.fromNullable(contactEmailAddresses?.map { email -> email?.toInput() }?.filterNotNull()),
        firstName = Input.fromNullable(firstName),
        lastName = Input.fromNullable(lastName),
        notes = Input.fromNullable(notes),
        phoneNumbers = Input.fromNullable(contactPhoneNumbers?.map { phone -> phone?.toInput() }?.filterNotNull()),
        photoUrl = Input.fromNullable(photoUrl),
        sourceType = SourceType.Manual.key
    )
}

/**
 * Convert an [AgentContactDetail.ContactEmailAddress] into a [ContactEmailAddressInput] for
 * use in a mutation.
 */
fun AgentContactDetail.ContactEmailAddress.toInput(): ContactEmailAddressInput {
    // All fields, including sourceType, are copied as they are, so each nested entry keeps its own
    // source rather than the contact-level Manual.
    return ContactEmailAddressInput(
        emailAddress = Input.fromNullable(emailAddress),
        fieldName = Input.fromNullable(fieldName),
        refId = Input.fromNullable(refId),
        sourceType = Input.fromNullable(sourceType)
    )
}

/**
 * Convert an [AgentContactDetail.ContactPhoneNumber] into a [ContactPhoneNumberInput] for
 * use in a mutation.
 */
fun AgentContactDetail.ContactPhoneNumber.toInput(): ContactPhoneNumberInput {
    return ContactPhoneNumberInput(
        fieldName = Input.fromNullable(fieldName),
        phoneNumber = Input.fromNullable(phoneNumber),
        refId = Input.fromNullable(refId),
        sourceType = Input.fromNullable(sourceType)
    )
}

/**
 * True when any source key resolves to HomeSpotter through sourceTypes; keys that match no enum
 * value are ignored.
 */
fun AgentContactDetail.isUserSource(): Boolean {
    return (this.sourceTypes().contains(SourceType.HomeSpotter))
}

fun AgentContactDetail.isMatrixOrParagonSource(): Boolean {
    return this.sourceTypes().any { type -> type == SourceType.Matrix || type == SourceType.Paragon }
}

/**
 * Only the id, the names and the raw source keys are kept; notes, emails, phones and the photo are
 * dropped.
 */
fun AgentContactDetail.toAgentContact(): AgentContact {
    return AgentContact(
        id = id,
        firstName = firstName,
        lastName = lastName,
        sources = sources?.map { source ->
            AgentContact.Source(sourceType = source?.sourceType)
        }
    )
}

/**
 * Uses the shared helper, so both contact types get the same name format and the same no-name
 * fallback.
 */
fun AgentContactDetail.displayName(context: Context): String {
    return displayName(context, firstName, lastName)
}

/**
 * Resolves each source key by enum name first, then by the enum's string form.
 */
fun AgentContactDetail.sourceTypes(): Set<SourceType> {
    // Example: sources holding null, a valid enum name and an unmatched string give a set with
    // just the one matched type. A null sources list gives an empty set.
    return sources?.mapNotNull { source ->
        val key = source?.sourceType ?: return@mapNotNull null
        try {
            // valueOf throws for a key that is not a constant name. The catch then compares the
            // key with each constant's toString and returns null when nothing matches, which drops
            // the key.
            SourceType.valueOf(key)
        } catch (ex: Exception) {
            SourceType.values().firstOrNull { type -> type.toString() == key }
        }
    }?.toSet() ?: emptySet()
}
