/*
 * A singleton KossoLibClient that hands each call to one use case and adds logging. init must run
 * before any forced logout is handled. It starts listening and stores the callback in the
 * companion's lateinit forceLogoutCallback. onForceLogout then calls that callback, and before
 * init it throws UninitializedPropertyAccessException. The companion makes onForceLogout reachable
 * without an instance of the client.
 */
package eu.lanmetix.kossolib.presentation

import eu.lanmetix.coreapp.core.usecase.Outcome
import eu.lanmetix.kossolib.api.KossoLibClient
import eu.lanmetix.kossolib.api.model.KossoCredentials
import eu.lanmetix.kossolib.domain.model.SaveKossoCredentialsParams
import eu.lanmetix.kossolib.domain.usecase.AreOtherAppsLoggedInUseCase
import eu.lanmetix.kossolib.domain.usecase.GetKossoCredentialsUseCase
import eu.lanmetix.kossolib.domain.usecase.IsCoreAppInstalledUseCase
import eu.lanmetix.kossolib.domain.usecase.ListenToForcedLogoutsUseCase
import eu.lanmetix.kossolib.domain.usecase.LogoutUseCase
import eu.lanmetix.kossolib.domain.usecase.SaveKossoCredentialsUseCase
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

@Singleton
class DefaultKossoLibClient @Inject constructor(
    private val isCoreAppInstalledUseCase: IsCoreAppInstalledUseCase,
    private val getKossoCredentialsUseCase: GetKossoCredentialsUseCase,
    private val saveKossoCredentialsUseCase: SaveKossoCredentialsUseCase,
    private val areOtherAppsLoggedInUseCase: AreOtherAppsLoggedInUseCase,
    private val listenToForcedLogoutsUseCase: ListenToForcedLogoutsUseCase,
    private val logoutUseCase: LogoutUseCase
) : KossoLibClient {

    override fun init(callback: () -> Unit) {
        Timber.d("Registering broadcast receiver and callback for force stop")
        listenToForcedLogoutsUseCase.invoke()
        // Each call replaces the previously stored callback, so only the latest one from init
        // runs.
        forceLogoutCallback = { callback() }
    }

    override fun isKossoAvailable(): Outcome<Boolean> {
        val isInstalled =  isCoreAppInstalledUseCase()
        Timber.d("isCoreAppAvailable=$isInstalled")
        // There is no failure branch: the result is always Success, holding true or false.
        return Outcome.Success(isInstalled)
    }

    override fun getCredentials(): Outcome<KossoCredentials?> = getKossoCredentialsUseCase.invokeOutcome()
    override fun saveCredentials(kossoCredentials: KossoCredentials, manualLogin: Boolean) {
        // The use case's result is dropped, so callers get no value back from saving.
        saveKossoCredentialsUseCase(SaveKossoCredentialsParams(kossoCredentials, manualLogin))
    }

    override fun areOtherAppsLoggedIn(): Outcome<Boolean> = areOtherAppsLoggedInUseCase.invokeOutcome()
    /**
     * forceLogout goes to the core app as the forced-logout flag.
     */
    override fun logout(forceLogout: Boolean) = logoutUseCase(forceLogout)

    companion object {
        // Because this is a lateinit property held in the companion, it is shared by every caller
        // and has no value until init assigns it.
        lateinit var forceLogoutCallback: () -> Unit
        fun onForceLogout() {
            forceLogoutCallback()
        }
    }
}
