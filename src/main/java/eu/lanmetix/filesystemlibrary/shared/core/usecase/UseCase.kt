/*
 * Base for suspending use cases: subclasses implement execute, invoke turns its result into a
 * Success and any Exception into a logged Failure, and invokeRaw returns the bare result so the
 * caller must handle errors. The Throws annotations declare these exceptions for Java callers.
 */
package eu.lanmetix.filesystemlibrary.shared.core.usecase

import eu.lanmetix.filesystemlibrary.communication.api.exception.BadRequestException
import eu.lanmetix.filesystemlibrary.communication.api.exception.ForbiddenException
import eu.lanmetix.filesystemlibrary.communication.api.exception.HttpStatusException
import eu.lanmetix.filesystemlibrary.communication.api.exception.ResponseException
import eu.lanmetix.filesystemlibrary.communication.api.exception.UnauthorizedException
import java.io.IOException
import timber.log.Timber

abstract class UseCase<in P, out R> {

    suspend operator fun invoke(parameters: P): Outcome<R> {
        // Only Exception is caught, so Errors still propagate to the caller.
        return try {
            Outcome.Success(execute(parameters))
        } catch (e: Exception) {
            // Logged at info level under the subclass tag; the Failure keeps the exception itself.
            Timber.i(e, "$tag: ${e.message}")
            Outcome.Failure(e)
        }
    }


    @Throws(
        BadRequestException::class,
        ForbiddenException::class,
        HttpStatusException::class,
        ResponseException::class,
        UnauthorizedException::class,
        IOException::class
    )
    suspend fun invokeRaw(parameters: P): R {
        return execute(parameters)
    }

    /**
     * Prefixes the log lines written by invoke.
     */
    abstract val tag: String

    @Throws(
        RuntimeException::class,
        BadRequestException::class,
        ForbiddenException::class,
        HttpStatusException::class,
        ResponseException::class,
        UnauthorizedException::class,
        IOException::class
    )
    protected abstract suspend fun execute(parameters: P): R

}
