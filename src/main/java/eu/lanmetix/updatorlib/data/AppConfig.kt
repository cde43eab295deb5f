package eu.lanmetix.updatorlib.data

/**
 * The production update configuration: the newest version, its APK file and the polling interval
 * in milliseconds.
 */
data class AppConfig(
    val versionCode: Long,
    val fileName: String,
    val interval: Long,
    val enabled: Boolean,
    val versionName: String
)
