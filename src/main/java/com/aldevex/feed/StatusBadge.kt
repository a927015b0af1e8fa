package com.aldevex.feed

/**
 * Label and two "#RRGGBB" colors, copied into FeedBadge by buildListingPreview.
 * Colors are kept as plain strings; nothing here parses or checks them.
 */
internal class StatusBadge(val value: String, val color: String, val textColor: String)
