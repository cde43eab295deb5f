package eu.lanmetix.filesystemlibrary.communication.impl.presentation.interceptor

import eu.lanmetix.filesystemlibrary.business.api.EnvironmentState
import java.io.IOException
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

/**
 * Interceptor for redirecting network requests to a beta environment.
 *
 * This interceptor checks if the current environment is set to "beta". If it is,
 * it modifies the outgoing requests by replacing their base URL with a beta server
 * endpoint, while maintaining the original path segments of the request.
 *
 * @param environment The environment state, used to determine if the beta API should be used.
 */
class BetaEndpointInterceptor @Inject constructor(
    private val environment: EnvironmentState
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response =
        // will be used only for BETA version
        if (environment.isBeta) {
            val originalUrlString = chain.request().url.toString()
            // Keeps everything after the 21 characters of the base "https://files.example", so
            // path and query are kept.
            val pathSegments = originalUrlString.substring(21)
            // Logs both the original and the rewritten URL on every beta request.
            Timber.i("BETA environment: Request ${chain.request().url} routed to https://beta.files.example$pathSegments")
            chain.request()
                .newBuilder()
                .url("https://beta.files.example$pathSegments").build().run {
                    chain.proceed(this)
                }
        } else {
            // Outside beta the request passes through unchanged.
            chain.request().run {
                chain.proceed(this)
            }
        }
}
