package eu.lanmetix.updatorlib.data

/**
 * The beta update configuration: the beta version and its APK file.
 */
data class AppConfigBeta(
    val versionCode: Long,
    val fileName: String,
    val enabled: Boolean,
    val versionName: String
)
