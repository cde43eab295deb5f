/*
 * Fixes the SimpleUseCase parameter to Unit, forwarding the no-argument calls to the parameterised
 * base.
 */
package eu.lanmetix.coreapp.core.usecase

abstract class NoParamsSimpleUseCase<out R> : SimpleUseCase<Unit, R>() {

    protected abstract fun execute(): R

    final override fun execute(parameters: Unit): R = execute()

    operator fun invoke(): R = super.invoke(Unit)

    fun invokeOutcome(): Outcome<R> {
        return super.invokeOutcome(Unit)
    }
}
