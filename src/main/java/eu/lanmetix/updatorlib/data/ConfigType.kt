package eu.lanmetix.updatorlib.data

/**
 * Which configuration is polled: the file asked of the update server and the key it is stored
 * under.
 */
enum class ConfigType(val fileName: String, val saveKey: String) {
    PRODUCTION("config.json", "production-config"),
    BETA("config-beta.json", "beta-config")
}
