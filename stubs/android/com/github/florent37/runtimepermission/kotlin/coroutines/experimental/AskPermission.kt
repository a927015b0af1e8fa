/*
 * Stands in for com.github.florent37:runtime-permission-kotlin (coroutines): asks the user for
 * runtime permissions from a fragment and suspends until they answer.
 */
package com.github.florent37.runtimepermission.kotlin.coroutines.experimental

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.florent37.runtimepermission.kotlin.PermissionException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Returns once every permission is granted; throws [PermissionException] naming the refused ones.
 */
suspend fun Fragment.askPermission(vararg permissions: String) {
    val missing = permissions.filter { ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED }
    if (missing.isEmpty()) return
    suspendCancellableCoroutine<Unit> { cont ->
        childFragmentManager.beginTransaction().add(PermissionFragment(missing, cont), "runtime_permission").commitNow()
    }
}

/** Headless fragment that runs one permission request and removes itself when answered. */
internal class PermissionFragment(
    private val permissions: List<String>,
    private val continuation: Continuation<Unit>
) : Fragment() {
    private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        val refused = permissions.filter { result[it] != true }
        if (refused.isEmpty()) continuation.resume(Unit) else continuation.resumeWithException(PermissionException(refused))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launcher.launch(permissions.toTypedArray())
    }
}
