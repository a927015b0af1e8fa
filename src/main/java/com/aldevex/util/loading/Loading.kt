/*
 * Status telling whether loading is in progress or has stopped.
 */
package com.aldevex.util.loading

data class Loading(val loading: Boolean) : LoadingStatus()
