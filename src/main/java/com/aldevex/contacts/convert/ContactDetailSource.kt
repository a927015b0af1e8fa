/*
 * Maps a saved search's raw source string to a SourceType, then derives an MLS flag (Matrix or
 * Paragon) and a HomeSpotter flag from it.
 */
package com.aldevex.contacts.convert

import com.aldevex.contacts.models.SourceType
import com.aldevex.fragment.AgentContactDetail

val AgentContactDetail.SavedSearch.sourceTypeEnum: SourceType?
  get() = sourceType?.let {
    try {
      SourceType.valueOf(it)
    } catch (e: Exception) {
      // Runs when no constant has that exact name; yields null if no constant's toString() matches
      // either.
      SourceType.values().find { i -> it == i.toString() }
    }
  }

val AgentContactDetail.SavedSearch.isMLS: Boolean get() = sourceTypeEnum?.let { it == SourceType.Matrix || it == SourceType.Paragon } ?: false

val AgentContactDetail.SavedSearch.isHS: Boolean get() = sourceTypeEnum == SourceType.HomeSpotter
