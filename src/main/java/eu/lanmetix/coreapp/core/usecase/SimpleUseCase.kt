/*
 * Synchronous use case: invoke returns the raw result or throws, while invokeOutcome logs any
 * exception and returns a Failure.
 */
package eu.lanmetix.coreapp.core.usecase

import timber.log.Timber

abstract class SimpleUseCase<in P, out R> {

    protected abstract fun execute(parameters: P): R

    operator fun invoke(parameters: P): R = execute(parameters)

    fun invokeOutcome(parameters: P): Outcome<R> {
        return try {
            Outcome.Success(execute(parameters))
        } catch (e: Exception) {
            Timber.e(e, e.message)
            Outcome.Failure(e)
        }
    }
}
