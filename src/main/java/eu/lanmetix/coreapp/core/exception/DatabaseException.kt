/*
 * Exception subclass that takes only a message and leaves its cause null.
 */
package eu.lanmetix.coreapp.core.exception

class DatabaseException(message: String) : Exception(message)
