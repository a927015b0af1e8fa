/*
 * Stands in for com.github.florent37:runtime-permission-kotlin, which no served registry has:
 * asks the user for runtime permissions from a fragment and suspends until they answer.
 */
package com.github.florent37.runtimepermission.kotlin

/** Thrown when some of the asked permissions were refused. */
class PermissionException(val refused: List<String>) : Exception("Permissions refused: $refused")
