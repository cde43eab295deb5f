/*
 * Carries only a message, and updateApk throws it when the downloaded file is missing.
 */
package eu.lanmetix.updatorlib.domain.exception

class UpdateApkException(s: String): Exception(s)
