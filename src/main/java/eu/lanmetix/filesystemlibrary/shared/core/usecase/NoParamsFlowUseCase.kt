/*
 * Lets flow use cases run without input by passing Unit to the parameterised base class.
 */
package eu.lanmetix.filesystemlibrary.shared.core.usecase

import kotlinx.coroutines.flow.Flow

abstract class NoParamsFlowUseCase<out R>:FlowUseCase<Unit,R>() {

    operator fun invoke(): Flow<Outcome<R>> = super.invoke(Unit)

    fun invokeRaw(): Flow<Outcome<R>> = super.invokeRaw(Unit)

    /**
     * Final so that subclasses cannot bypass the no-argument execute.
     */
    final override fun execute(parameters: Unit): Flow<Outcome<R>> = execute()

    @Throws(RuntimeException::class)
    protected abstract fun execute(): Flow<Outcome<R>>

}
