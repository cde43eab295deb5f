/*
 * Helpers that read Success data or push it into observable holders; Failure and Loading leave the
 * target untouched.
 */
@file:JvmName("OutcomeKt")

package eu.lanmetix.coreapp.core.usecase

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A Success holding null does not count as succeeded.
 */
val Outcome<*>.succeeded get() = this is Outcome.Success && data != null

infix fun <T> Outcome<out T?>.successOr(fallback: T): T {
    // The fallback also replaces a Success whose data is null.
    return (this as? Outcome.Success)?.data ?: fallback
}

fun <T> Outcome<out T>.getData(): T? {
    return (this as? Outcome.Success)?.data
}

fun <T> Outcome<out T>.updateOnSuccess(liveData: MutableLiveData<T>) {
    if (this is Outcome.Success) liveData.value = data
}

fun <T> Outcome<out T>.updateOnSuccess(stateFlow: MutableStateFlow<T>) {
    if (this is Outcome.Success) stateFlow.value = data
}
