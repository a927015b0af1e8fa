/*
 * Serves as a Function that reads the "update_contact" entry of a loading-status map, yielding
 * that Event or null.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import com.aldevex.util.loading.LoadingStatusMap
import dev.jaldalix.ktx.event.Event

class UpdateStatusSelector : Function<LoadingStatusMap, Event<*>?> {
    override fun apply(input: LoadingStatusMap): Event<*>? {
        return input["update_contact"]
    }
}
