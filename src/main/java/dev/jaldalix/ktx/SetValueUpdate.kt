package dev.jaldalix.ktx

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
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

/**
 * Maps each source value: the first at once, each later one [delayMillis] after the last source
 * change (a newer change cancels the pending one).
 */
@Suppress("UNCHECKED_CAST")
fun <S, T> LiveData<S>.mapWithUpdateAction(scope: CoroutineScope, delayMillis: Long, mapper: (S?) -> T?): MediatorLiveData<T> {
    val result = MapUpdateViewModel()
    result.source = this as LiveData<Any?>
    result.delayMillis = delayMillis
    result.updateFunction = { sourceValue, _ -> result.value = mapper(sourceValue as S?); Unit }
    var pending: Job? = null
    result.addSource(this) { value ->
        pending?.cancel()
        // The first mapped value is set at once, so there is something to show and to edit.
        if (result.value == null) result.value = mapper(value as S?)
        else pending = scope.launch(Dispatchers.Main) { SetValueUpdate(result, value).run() }
    }
    return result as MediatorLiveData<T>
}
