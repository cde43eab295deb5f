/*
 * Runs synchronous parameterless work by passing Unit to the base class's throwing and
 * Outcome-returning entry points.
 */
package eu.lanmetix.filesystemlibrary.shared.core.usecase

abstract class NoParamsSimpleUseCase<out R> : SimpleUseCase<Unit, R>() {

    operator fun invoke(): R = super.invoke(Unit)

    fun invokeOutcome(): Outcome<R> = super.invokeOutcome(Unit)

    final override fun execute(parameters: Unit): R = execute()

    protected abstract fun execute(): R

}
