/*
 * Helpers for a single contact phone entry: a readable source label, and a new empty Manual entry.
 */
package com.aldevex.contacts.convert

import android.content.Context
import com.aldevex.contacts.models.SourceType
import com.aldevex.fragment.AgentContactDetail
import java.util.UUID

fun AgentContactDetail.ContactPhoneNumber.sourceTypeString(context: Context): String? {
    val key = sourceType ?: return null
    // Same lookup as sourceTypes: the enum name is tried first, then toString. A key that matches
    // neither gives a null label.
    val type = try {
        SourceType.valueOf(key)
    } catch (ex: Exception) {
        SourceType.values().firstOrNull { type -> type.toString() == key }
    }
    return type?.descriptionString(context)
}

fun AgentContactDetail.ContactPhoneNumber.Companion.create(): AgentContactDetail.ContactPhoneNumber {
    val id = UUID.randomUUID().toString()
    // The random id is also used as the refId. Unlike a new email entry, editable starts as true.
    return AgentContactDetail.ContactPhoneNumber(
        __typename = "",
        id = id,
        editable = true,
        fieldName = "phone",
        phoneNumber = null,
        sourceType = SourceType.Manual.key,
        refId = id
    )
}
