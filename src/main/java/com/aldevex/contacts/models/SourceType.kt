/*
 * Lists the sources a contact can come from, each with the key string the data uses for it and a
 * label resource. toString returns that key, and descriptionString gives a longer origin text,
 * with Matrix and Paragon sharing one MLS text.
 */
package com.aldevex.contacts.models

import android.content.Context

import com.aldevex.R

enum class SourceType (
    val key: String,
    val stringRes: Int?
) {
    HomeSpotter("user", R.string.source_type_user),
    Boost("boost_lead", R.string.source_type_boost),
    Spacio("spacio", R.string.source_type_spacio),
    Matrix("matrix", R.string.source_type_matrix),
    Paragon("paragon", R.string.source_type_paragon),
    Manual("manual", R.string.source_type_manual),
    AddressBook("device", R.string.source_type_address_book),
    ;

    /**
     * String templates and anything else using toString get the key, e.g. Boost becomes
     * "boost_lead".
     */
    override fun toString(): String = key

    /**
     * Manual reaches the else branch and yields null, so callers must handle a missing
     * description.
     */
    fun descriptionString(context: Context) = when (this) {
        AddressBook -> context.getString(R.string.contacts_source_device)
        Matrix, Paragon -> context.getString(R.string.contacts_source_mls)
        HomeSpotter -> context.getString(R.string.contacts_source_homespotter)
        Boost -> context.getString(R.string.contacts_source_boost)
        Spacio -> context.getString(R.string.contacts_source_spacio)
        else -> null
    }
}
