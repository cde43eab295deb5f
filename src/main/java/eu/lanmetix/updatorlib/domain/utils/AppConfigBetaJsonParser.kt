/*
 * Parses a JSON string into an AppConfigBeta and rewraps any failure as InvalidConfigException,
 * keeping the original exception as its cause.
 */
package eu.lanmetix.updatorlib.domain.utils

import eu.lanmetix.updatorlib.data.AppConfigBeta
import eu.lanmetix.updatorlib.domain.exception.InvalidConfigException

import org.json.JSONObject

internal object AppConfigBetaJsonParser {
    @Throws(InvalidConfigException::class)
    fun parseFromJsonString(jsonString: String): AppConfigBeta {
        // A missing key, malformed JSON or a non-numeric versionCode all land in the catch, and
        // enabled becomes false unless its text is "true" (case ignored).
        try {
            val jsonObject = JSONObject(jsonString)
            return AppConfigBeta(
                jsonObject.get("versionCode").toString().toLong(),
                jsonObject.get("fileName").toString(),
                jsonObject.get("enabled").toString().toBoolean(),
                jsonObject.get("versionName").toString()
            )
        } catch (exception: Exception) {
            throw InvalidConfigException("$jsonString is not a valid Beta configuration", exception)
        }
    }
}
