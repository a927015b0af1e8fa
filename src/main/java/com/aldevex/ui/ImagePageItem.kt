/*
 * Holds one pager image URL and an optional click handler.
 */
package com.aldevex.ui

import android.view.View

class ImagePageItem(val imageUrl: String, val clickListener: ((View) -> Unit)?)
