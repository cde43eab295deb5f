/*
 * Lists the server environments a client can target and maps a stored name back to its constant.
 */
package eu.lanmetix.filesystemlibrary.api

enum class FileSystemEnvironment {
    PRODUCTION, BETA;

    companion object {
        fun fromName(name: String): FileSystemEnvironment? {
            if (name == PRODUCTION.name) {
                return PRODUCTION
            } else if (name == BETA.name) {
                return BETA
            }

            // Matching is exact and case-sensitive, so text such as "beta" yields null.
            return null
        }
    }
}
