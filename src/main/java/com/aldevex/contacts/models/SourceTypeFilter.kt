/*
 * Groups the source types into the filters offered for contacts, each with a label resource; every
 * SourceType belongs to exactly one filter, with App covering Manual and HomeSpotter and MLS
 * covering Matrix and Paragon.
 */
package com.aldevex.contacts.models

import com.aldevex.R

enum class SourceTypeFilter(val sourceTypes: Collection<SourceType>, val stringRes: Int?) {
    App(listOf(SourceType.Manual, SourceType.HomeSpotter), R.string.source_type_filter_app),
    Boost(listOf(SourceType.Boost), R.string.source_type_filter_boost),
    MLS(listOf(SourceType.Matrix, SourceType.Paragon), R.string.source_type_filter_mls),
    Spacio(listOf(SourceType.Spacio), R.string.source_type_filter_spacio),
    Phone(listOf(SourceType.AddressBook), R.string.source_type_filter_phone)
}
