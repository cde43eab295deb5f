/*
 * Defines the core app's content-provider authority, its four content URIs, the shared column and
 * extra keys, and the forced-logout broadcast action, so that the library's use cases and the
 * provider use the same strings.
 */
package eu.lanmetix.kossolib.domain.constants

import android.net.Uri

object Constants {

    private const val PROVIDER_NAME = "eu.lanmetix.coreapp.features.kosso.impl"

    private const val CONTENT_PATH_SET_CREDENTIALS = "/saveCredentials"


    private const val CONTENT_PATH_GET_CREDENTIALS = "/getCredentials"


    private const val CONTENT_PATH_LOG_OUT = "/logout"

    private const val CONTENT_PATH_GET_LOGGED_APPS = "/getLoggedApps"

    const val PARAM_CALLER_ID = "CALLER_ID"

    const val PARAM_FORCED_LOG_OUT = "FORCE_LOG_OUT"

    const val PARAM_FORCED_LOGOUT_APP = "FORCED_LOGOUT_APP"

    const val PARAM_CREDENTIALS = "CREDENTIALS"

    const val PARAM_LOGGED_APPS = "LOGGED_APPS"

    const val PARAM_MANUAL_LOGIN = "MANUAL_LOGIN"

    const val BROADCAST_FORCED_LOG_OUT = "$PROVIDER_NAME.broadcast.forcedLogout"


    /**
     * Each URI is parsed once on first access and then reused; this one is the content scheme,
     * then the provider authority, then the /saveCredentials path.
     */
    val URI_SET_CREDENTIALS: Uri by lazy {
        Uri.parse("content://$PROVIDER_NAME$CONTENT_PATH_SET_CREDENTIALS")
    }

    val URI_GET_CREDENTIALS: Uri by lazy {
        Uri.parse("content://$PROVIDER_NAME$CONTENT_PATH_GET_CREDENTIALS")
    }

    val URI_LOG_OUT: Uri by lazy {
        Uri.parse("content://$PROVIDER_NAME$CONTENT_PATH_LOG_OUT")
    }

    val URI_GET_LOGGED_IN_APPS: Uri by lazy {
        Uri.parse("content://$PROVIDER_NAME$CONTENT_PATH_GET_LOGGED_APPS")
    }
}
