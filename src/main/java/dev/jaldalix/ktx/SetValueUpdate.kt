package dev.jaldalix.ktx

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private class SetValueUpdate(private val viewModel: MapUpdateViewModel, private val value: Any?) {

    /**
     * Waits delayMillis on Default, then calls updateFunction back on the caller's context.
     */
    suspend fun run() {
        withContext(Dispatchers.Default) {
            delay(viewModel.delayMillis)
        }
        viewModel.updateFunction(viewModel.source.value, value)
    }
}
