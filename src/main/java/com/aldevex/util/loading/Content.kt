/*
 * Status carrying a finished result, which may itself be null.
 */
package com.aldevex.util.loading

data class Content<T>(val content: T? = null) : LoadingStatus()
