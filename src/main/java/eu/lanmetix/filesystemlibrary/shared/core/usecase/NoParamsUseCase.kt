/*
 * Suspending parameterless use case; invoke passes Unit to the base, which wraps the result or any
 * exception in an Outcome.
 */
package eu.lanmetix.filesystemlibrary.shared.core.usecase

abstract class NoParamsUseCase<out R>:UseCase<Unit, R>() {

    suspend operator fun invoke(): Outcome<R> {
        return super.invoke(Unit)
    }

    final override suspend fun execute(parameters: Unit): R = execute()

    protected abstract suspend fun execute(): R

}
