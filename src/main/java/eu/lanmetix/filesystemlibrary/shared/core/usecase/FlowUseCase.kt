package eu.lanmetix.filesystemlibrary.shared.core.usecase

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Collectors get Failure values in the stream instead of having to catch exceptions themselves.
 */
abstract class FlowUseCase<in P, out R>{

    // Errors thrown by the flow are emitted as a Failure instead of being propagated
    operator fun invoke(parameters: P): Flow<Outcome<R>> = execute(parameters).catch { e ->
        emit(Outcome.Failure(Exception(e)))
    }

    /**
     * Skips the catch, so any exception from execute reaches the collector.
     */
    fun invokeRaw(parameters: P): Flow<Outcome<R>> = execute(parameters)

    protected abstract fun execute(parameters: P): Flow<Outcome<R>>

}
