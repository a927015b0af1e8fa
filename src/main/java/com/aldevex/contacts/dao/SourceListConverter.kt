package com.aldevex.contacts.dao

import androidx.room.TypeConverter
import com.aldevex.fragment.AgentContact

class SourceListConverter {

    /**
     * Null sources and null source types are dropped, and an empty list is stored as an empty
     * string.
     */
    @TypeConverter
    fun joinSourceNames(list: List<AgentContact.Source?>?): String? {
        return list?.map {
            it?.sourceType
        }?.filterNotNull()
            ?.joinToString(",")
    }

    /**
     * A source type containing a comma comes back as two sources; the empty string of an empty
     * list comes back as an empty list.
     */
    @TypeConverter
    fun splitSourceNames(s: String?): List<AgentContact.Source>? {
        return s?.split(",")?.filter { it.isNotEmpty() }?.map { AgentContact.Source(sourceType = it) }
    }

}
