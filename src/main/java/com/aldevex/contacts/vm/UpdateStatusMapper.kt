/*
 * Serves as a Function that selects the "update_contact" entry of a loading-status map, as an
 * Event or null.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import com.aldevex.util.loading.LoadingStatusMap
import dev.jaldalix.ktx.event.Event

class UpdateStatusMapper : Function<LoadingStatusMap, Event<*>?> {
    override fun apply(input: LoadingStatusMap): Event<*>? {
        return input["update_contact"]
    }
}
