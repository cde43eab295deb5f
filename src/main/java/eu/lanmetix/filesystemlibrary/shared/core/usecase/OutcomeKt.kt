/*
 * Extension helpers that read an Outcome or push its success data into LiveData or StateFlow; only
 * throwException acts on a Failure.
 */
@file:JvmName("OutcomeKt")

package eu.lanmetix.filesystemlibrary.shared.core.usecase

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A Success holding null data still counts as not succeeded.
 */
val Outcome<*>.succeeded:Boolean get() = (this is Outcome.Success<*> && data!=null)

inline fun <T> Outcome<T>.successOr(fallback: T): T {
    // A Success whose data is null also returns fallback.
    return (this as? Outcome.Success)?.data ?: fallback
}

fun  Outcome<*>.throwException(){
    if(this is Outcome.Failure){
        throw exception
    }
}

inline fun <T : Any> Outcome<T>.getData(): T? {
    return (this as? Outcome.Success)?.data
}

/**
 * Loading and Failure leave the LiveData unchanged.
 */
inline fun <T> Outcome<T>.updateOnSuccess(liveData: MutableLiveData<T>) {
    if (this is Outcome.Success) {
        liveData.value = this.data
    }
}


inline fun <T> Outcome<T>.updateOnSuccess(stateFlow: MutableStateFlow<T>) {
    if (this is Outcome.Success) {
        stateFlow.value = this.data
    }
}
