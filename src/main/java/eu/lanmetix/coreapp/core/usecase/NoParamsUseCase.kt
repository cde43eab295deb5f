/*
 * Fixes the UseCase parameter to Unit; invoke() wraps the result in an Outcome.
 */
package eu.lanmetix.coreapp.core.usecase

abstract class NoParamsUseCase<out R> : UseCase<Unit, R>() {

    protected abstract suspend fun execute(): R

    final override suspend fun execute(parameters: Unit) = execute()

    suspend operator fun invoke(): Outcome<R> = invoke(Unit)
}
