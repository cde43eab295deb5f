/*
 * Result states used by the use cases: success with data, failure with an exception, or loading
 * with a message.
 */
package eu.lanmetix.filesystemlibrary.shared.core.usecase

sealed class Outcome<out T> {
    data class Success<out T>(val data: T) : Outcome<T>()
    /**
     * The message defaults to the exception's own message, which may be null.
     */
    data class Failure(val exception: Exception, val message: String? = exception.message) : Outcome<Nothing>()
    data class Loading(val message: String) : Outcome<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=$data]"
            is Failure -> "Failure[message=$message, exception=$exception]"
            is Loading -> "Loading[message=$message]"
        }
    }

}
