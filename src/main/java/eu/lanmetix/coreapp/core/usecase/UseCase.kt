/*
 * Suspending use case whose invoke wraps the result in Success, or logs any exception and returns
 * a Failure.
 */
package eu.lanmetix.coreapp.core.usecase

import timber.log.Timber

abstract class UseCase<in P, out R> {

    protected abstract suspend fun execute(parameters: P): R

    suspend operator fun invoke(parameters: P): Outcome<R> {
        return try {
            Outcome.Success(execute(parameters))
        } catch (e: Exception) {
            Timber.e(e, e.message)
            Outcome.Failure(e)
        }
    }

    /**
     * Returns the bare result; exceptions propagate to the caller.
     */
    suspend fun invokeRaw(parameters: P): R {
        return execute(parameters)
    }
}
