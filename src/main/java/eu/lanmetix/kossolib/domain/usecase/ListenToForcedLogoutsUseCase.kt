/*
 * Starts listening for the core app's forced-logout broadcast by registering a
 * ForcedLogoutBroadcastReceiver on the application context for that single action.
 */
package eu.lanmetix.kossolib.domain.usecase

import android.content.Context
import android.content.IntentFilter

import dagger.hilt.android.qualifiers.ApplicationContext

import eu.lanmetix.coreapp.core.usecase.NoParamsSimpleUseCase
import eu.lanmetix.kossolib.domain.broadcast.ForcedLogoutBroadcastReceiver
import eu.lanmetix.kossolib.domain.constants.Constants

import javax.inject.Inject

class ListenToForcedLogoutsUseCase @Inject constructor(@ApplicationContext private val context: Context) :
    NoParamsSimpleUseCase<Unit>() {

    override fun execute() {
        // Each call registers another receiver instance, so repeated calls add duplicate listeners
        // for the same action.
        context.registerReceiver(
            ForcedLogoutBroadcastReceiver(),
            IntentFilter().apply {
                addAction(Constants.BROADCAST_FORCED_LOG_OUT)
            }
        )
    }
}
