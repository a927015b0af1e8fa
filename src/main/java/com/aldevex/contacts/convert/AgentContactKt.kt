/*
 * Builds display names and source-type sets for contact fragments. The JvmName sets the Java
 * facade class for these top-level functions to AgentContactKt.
 */
@file:JvmName("AgentContactKt")

package com.aldevex.contacts.convert

import android.content.Context
import com.aldevex.StringResources2
import com.aldevex.contacts.models.SourceType
import com.aldevex.fragment.AgentContact

/**
 * Joins the non-null name parts with a space; falls back to the "no name" text when blank.
 */
fun displayName(context: Context, firstName: String?, lastName: String?): String {
    // Example: null and "Lee" give "Lee". Two nulls join to an empty string, which is blank, so
    // the no-name text is returned.
    return listOfNotNull(firstName, lastName).joinToString(" ").takeUnless { it.isBlank() }
        ?: context.getString(StringResources2.contacts_list_no_name)
}

fun AgentContact.displayName(context: Context): String {
    return displayName(context, firstName, lastName)
}

fun AgentContact.sourceTypes(): Set<SourceType> {
    return sources?.mapNotNull { source ->
        val key = source?.sourceType ?: return@mapNotNull null
        try {
            SourceType.valueOf(key)
        } catch (ex: Exception) {
            SourceType.values().firstOrNull { type -> type.toString() == key }
        }
    }?.toSet() ?: emptySet()
}
