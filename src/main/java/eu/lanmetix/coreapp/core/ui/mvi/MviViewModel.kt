/*
 * Holds screen state of type S in a StateFlow that subclasses change through updateState. It also
 * accepts UI events of type E through an overridable method that does nothing by default.
 */
package eu.lanmetix.coreapp.core.ui.mvi

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

abstract class MviViewModel<S, E> : ViewModel() {

    /**
     * Lazy, so currentState is first read after the subclass has initialised it rather than during
     * the base constructor.
     */
    private val _state: MutableStateFlow<S> by lazy { MutableStateFlow(currentState) }

    val state: StateFlow<S>
        get() = _state

    private fun updateState() {
        // A StateFlow does not re-emit a state equal to the previous one.
        _state.tryEmit(currentState)
    }

    protected fun updateState(state: S) {
        currentState = state
        updateState()
    }

    protected fun updateState(currentStateTransformation: (S) -> S) {
        // The transformation receives the current state and returns the next one.
        updateState(currentStateTransformation(currentState))
    }

    protected abstract var currentState: S

    @Suppress("unused")
    open fun uiEvent(event: E) {
    }
}
