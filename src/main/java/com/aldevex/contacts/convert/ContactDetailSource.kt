package com.aldevex.contacts.convert

import com.aldevex.contacts.models.SourceType
import com.aldevex.fragment.AgentContactDetail

/**
 * Same lookup as for saved listings: exact constant name, then toString() match, otherwise null.
 */
val AgentContactDetail.SavedSearch2.sourceType: SourceType?
  get() = sourceType2?.let {
    try {
      SourceType.valueOf(it)
    } catch (e: Exception) {
      SourceType.values().find { i -> it == i.toString() }
    }
  }

val AgentContactDetail.SavedSearch2.isMLS: Boolean get() = sourceType?.let { it == SourceType.Matrix || it == SourceType.Paragon } ?: false

val AgentContactDetail.SavedSearch2.isHS: Boolean get() = sourceType == SourceType.HomeSpotter
