/*
 * Builds an AppConfig from a JSON string; unlike the beta parser it also reads interval and lets
 * parsing exceptions propagate unwrapped.
 */
package eu.lanmetix.updatorlib.domain.utils

import eu.lanmetix.updatorlib.data.AppConfig

import org.json.JSONObject

internal object AppConfigJsonParser {
    fun parseFromJsonString(jsonString: String): AppConfig {
        val jsonObject = JSONObject(jsonString)
        // Any enabled value other than "true" (case ignored) gives false.
        return AppConfig(
            jsonObject.get("versionCode").toString().toLong(),
            jsonObject.get("fileName").toString(),
            jsonObject.get("interval").toString().toLong(),
            jsonObject.get("enabled").toString().toBoolean(),
            jsonObject.get("versionName").toString()
        )
    }
}
