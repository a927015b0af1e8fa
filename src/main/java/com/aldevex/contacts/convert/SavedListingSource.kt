package com.aldevex.contacts.convert

import com.aldevex.contacts.models.SourceType
import com.aldevex.fragment.AgentContactDetail

/**
 * Null when sourceType is null or matches no constant; the exact constant name is tried first,
 * then each constant's toString().
 */
val AgentContactDetail.SavedListing.sourceTypeEnum: SourceType?

  get() = sourceType?.let {
    try {
      SourceType.valueOf(it)
    } catch (e: Exception) {
      SourceType.values().find { i -> it == i.toString() }
    }
  }

val AgentContactDetail.SavedListing.isMLS: Boolean get() = sourceTypeEnum?.let { it == SourceType.Matrix || it == SourceType.Paragon } ?: false

val AgentContactDetail.SavedListing.isFavorites: Boolean get() = sourceTypeEnum == SourceType.HomeSpotter && name == "favorites"
val AgentContactDetail.SavedListing.isHiddenHomes: Boolean get() = sourceTypeEnum == SourceType.HomeSpotter && name == "hiddens"
