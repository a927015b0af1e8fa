package com.aldevex.feed

/**
 * Label and two "#RRGGBB" colors, copied into FeedBadge by buildListingPreview.
 */
internal class StatusBadge(val value: String, val color: String, val textColor: String)
