package com.aldevex.feed

/**
 * Colors are kept as plain strings; nothing here parses or checks them.
 */
class StatusBadge(
    val value: String,
    val color: String,
    val textColor: String,
)
