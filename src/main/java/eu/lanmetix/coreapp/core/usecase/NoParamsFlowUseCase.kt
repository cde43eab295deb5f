/*
 * Adapts FlowUseCase to use cases without parameters by fixing the parameter to Unit.
 */
package eu.lanmetix.coreapp.core.usecase

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import timber.log.Timber

abstract class NoParamsFlowUseCase<out R> : FlowUseCase<Unit, R>() {

    protected abstract fun execute(): Flow<Outcome<R>>

    /**
     * Final, so subclasses implement only the no-argument execute. Because this override applies
     * the same catch, even invokeRaw turns exceptions thrown while building the flow into a single
     * Failure.
     */
    final override fun execute(parameters: Unit): Flow<Outcome<R>> {
        return try {
            execute()
        } catch (e: Exception) {
            Timber.e(e)
            flowOf(Outcome.Failure(Exception(e)))
        }
    }

    operator fun invoke(): Flow<Outcome<R>> = super.invoke(Unit)

    fun invokeRaw(): Flow<Outcome<R>> {
        return super.invokeRaw(Unit)
    }
}
