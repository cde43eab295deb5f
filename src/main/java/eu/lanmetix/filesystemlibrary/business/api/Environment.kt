/*
 * Business-layer counterpart of FileSystemEnvironment, with the same two constants.
 */
package eu.lanmetix.filesystemlibrary.business.api

enum class Environment {
    PRODUCTION, BETA;
}
