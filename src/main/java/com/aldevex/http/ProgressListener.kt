/*
 * BaseHttpService.uploadFile calls this once for each 8192-byte chunk it writes.
 */
package com.aldevex.http

/**
 * Told how far an upload has got, as a fraction from 0 to 1.
 */
interface ProgressListener {
    fun onProgress(percentComplete: Double)
}
