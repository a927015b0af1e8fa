/*
 * Any package name other than the two listed counts as a white-label build.
 */
package com.aldevex.util

import android.content.Context

fun isWhiteLabelBuild(context: Context) =
    context.packageName != "com.aldevex.homespotter" && context.packageName != "com.aldevex.crmls"
