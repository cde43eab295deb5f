package eu.lanmetix.coreapp.core.mapper

import eu.lanmetix.coreapp.core.usecase.Outcome

/**
 * Mapper helpful class
 *
 * Example:
 * Make it a class and implement mapFrom function and you are ready.
 */
abstract class Mapper <E, T> {

    /**
     * Only Success data is mapped. Failure and Loading are rebuilt with the same fields, retyped
     * to T.
     */
    fun mapFrom(from: Outcome<E>): Outcome<T> {
        return when(from) {
            is Outcome.Success -> Outcome.Success(mapFrom(from.data))
            is Outcome.Failure -> Outcome.Failure(from.exception, from.message)
            is Outcome.Loading -> Outcome.Loading(from.message)
        }
    }

    abstract fun mapFrom(from: E): T

    /**
     * Null input returns null without calling mapFrom.
     */
    fun mapOptional(from: E?): T? = from?.let { mapFrom(from) }

    fun mapFrom(from: Collection<E>): Collection<T> {
        // Returns a List in the input's iteration order.
        return from.map( ::mapFrom )
    }

    fun mapOptional(from: Collection<E>?): Collection<T>? = from?.let { mapFrom(from) }

}
