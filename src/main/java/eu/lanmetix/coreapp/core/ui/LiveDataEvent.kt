/*
 * Wraps a value that should be handed out only once.
 */
package eu.lanmetix.coreapp.core.ui

open class LiveDataEvent<T>(private val content: T) {

    var hasBeenHandled = false
        private set

    /**
     * The first call returns the content and sets the flag, and every later call returns null.
     */
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    fun peekContent(): T = content
}
