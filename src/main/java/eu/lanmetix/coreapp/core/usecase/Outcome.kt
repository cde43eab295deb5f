/*
 * Result type holding success data, a failure with an exception and message, or a loading message.
 */
package eu.lanmetix.coreapp.core.usecase

sealed class Outcome<out T> {
    data class Success<T>(val data: T) : Outcome<T>()
    /**
     * The message defaults to the exception's own message, which may be null.
     */
    data class Failure(val exception: Exception, val message: String? = exception.message) : Outcome<Nothing>()
    data class Loading(val message: String) : Outcome<Nothing>()

    override fun toString() = when (this) {
        is Success -> "Success(data=$data)"
        is Failure -> "Failure(message=$message, exception=$exception)"
        is Loading -> "Loading(message=$message)"
    }
}
