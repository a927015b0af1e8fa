/*
 * Turns a search field's settings Bundle into a row of the criteria screen and back. fromFieldData
 * reads the three keys the companion defines and toBundle writes the same keys, so a row survives
 * a round trip through a Bundle.
 */
package com.aldevex.models

import android.os.Bundle
import com.aldevex.search.SearchFieldType

/**
 * One configured search field (an entry of mraSearchFieldList) as a row of the search criteria
 * screen: its name, how it is edited, and the title it is shown under.
 */
data class CriteriaRow(val fieldName: String, val fieldType: SearchFieldType, val title: String) {

    /**
     * The row as the field-click handler reads it.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putString(FIELD_NAME, fieldName)
        // The type goes in by its enum name, the text that fromFieldData later hands to
        // SearchFieldType.fromString.
        putString(FIELD_TYPE, fieldType.name)
        putString(TITLE, title)
    }

    companion object {
        const val FIELD_NAME = "fieldName"
        const val FIELD_TYPE = "fieldType"
        const val TITLE = "tableText"

        /**
         * A row from a field's settings; null when the field has no name or no known type.
         */
        @JvmStatic
        fun fromFieldData(fieldData: Bundle): CriteriaRow? {
            val fieldName = fieldData.getString(FIELD_NAME)
            val fieldType = SearchFieldType.fromString(fieldData.getString(FIELD_TYPE))
            // A missing or empty name, or a type fromString does not know, drops the field; a
            // missing title falls back to the name.
            if (fieldName.isNullOrEmpty() || fieldType == null) return null
            return CriteriaRow(fieldName, fieldType, fieldData.getString(TITLE) ?: fieldName)
        }
    }
}
