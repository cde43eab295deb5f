/*
 * Base for use cases that return a Flow of Outcome.
 */
package eu.lanmetix.coreapp.core.usecase

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import timber.log.Timber

abstract class FlowUseCase<in P, out R> {

    protected abstract fun execute(parameters: P): Flow<Outcome<R>>

    operator fun invoke(parameters: P): Flow<Outcome<R>> {
        // Only exceptions thrown while building the flow are caught; errors raised during
        // collection pass through.
        return try {
            execute(parameters)
        } catch (e: Exception) {
            Timber.e(e)
            flowOf(Outcome.Failure(Exception(e)))
        }
    }

    /**
     * Skips the catch, so exceptions from execute reach the caller.
     */
    fun invokeRaw(parameters: P): Flow<Outcome<R>> {
        return execute(parameters)
    }
}
