/*
 * Synchronous use case with two entry points: invoke lets exceptions propagate, while
 * invokeOutcome logs any Exception and returns it as a Failure.
 */
package eu.lanmetix.filesystemlibrary.shared.core.usecase

import timber.log.Timber

abstract class SimpleUseCase<in P, out R> {

    operator fun invoke(parameters: P): R = execute(parameters)

    protected abstract fun execute(parameters: P): R

    fun invokeOutcome(parameters: P): Outcome<R> {
        return try {
            Outcome.Success(execute(parameters))
        } catch (e: Exception) {
            Timber.e(e, e.message)
            Outcome.Failure(e)
        }
    }

}
