package com.aldevex.contacts.convert

import com.aldevex.contacts.models.SourceType
import com.aldevex.fragment.AgentContactDetail

/**
 * Null when sourceType2 is null or matches no constant; the exact constant name is tried first,
 * then each constant's toString().
 */
val AgentContactDetail.SavedListing.sourceType: SourceType?

  get() = sourceType2?.let {
    try {
      SourceType.valueOf(it)
    } catch (e: Exception) {
      SourceType.values().find { i -> it == i.toString() }
    }
  }

val AgentContactDetail.SavedListing.isMLS: Boolean get() = sourceType?.let { it == SourceType.Matrix || it == SourceType.Paragon } ?: false

val AgentContactDetail.SavedListing.isFavorites: Boolean get() = sourceType == SourceType.HomeSpotter && name == "favorites"
val AgentContactDetail.SavedListing.isHiddenHomes: Boolean get() = sourceType == SourceType.HomeSpotter && name == "hiddens"
