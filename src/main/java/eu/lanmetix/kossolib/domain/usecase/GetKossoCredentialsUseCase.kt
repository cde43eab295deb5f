/*
 * Decides which credentials this app should use by reconciling the locally stored copy with the
 * copy served by the core app's content provider. execute reads and deserializes the local JSON
 * and returns it unchanged when the core app is not installed. Otherwise it queries the provider
 * and passes both results to handleCredentials. When the provider's instance is returned, its raw
 * JSON is written back to the repository, so the local copy follows the core app. Two differing
 * full credential sets raise CredentialsChangedKossoLibException, which tells the caller to log
 * out.
 */
package eu.lanmetix.kossolib.domain.usecase

import android.content.Context

import dagger.hilt.android.qualifiers.ApplicationContext

import eu.lanmetix.coreapp.core.usecase.NoParamsSimpleUseCase
import eu.lanmetix.kossolib.api.exception.CredentialsChangedKossoLibException
import eu.lanmetix.kossolib.api.model.KossoCredentials
import eu.lanmetix.kossolib.api.model.serialization.KossoCredentialsDeserializer
import eu.lanmetix.kossolib.domain.KossoLibRepository
import eu.lanmetix.kossolib.domain.constants.Constants

import javax.inject.Inject

import timber.log.Timber

class GetKossoCredentialsUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val isCoreAppInstalledUseCase: IsCoreAppInstalledUseCase,
    private val kossoCredentialsDeserializer: KossoCredentialsDeserializer,
    private val kossoLibRepository: KossoLibRepository,
) : NoParamsSimpleUseCase<KossoCredentials?>() {

    override fun execute(): KossoCredentials? {
        val localCredentials = kossoLibRepository.getKossoCredentials()?.let {
            kossoCredentialsDeserializer.deserializeOrNull(it)
        }
        // Without the core app there is nothing to compare against, so the local value is final,
        // even when it is null.
        if (!isCoreAppInstalledUseCase()) return localCredentials
        val kossoCredentialsJson = context.contentResolver.query(
            Constants.URI_GET_CREDENTIALS,
            null,
            null,
            arrayOf(context.packageName),
            null,
        )?.use {
            // An empty cursor or a null cursor leaves the JSON null; otherwise rows are read until
            // one has the credentials column at index 0, and that row's string is taken.
            if (!it.moveToFirst()) return@use null
            while (!it.isAfterLast) {
                val index = it.getColumnIndex(Constants.PARAM_CREDENTIALS)
                if (index == 0) return@use it.getString(index)
                it.moveToNext()
            }
            null
        }
        val kossoCredentials = kossoCredentialsJson?.let {
            kossoCredentialsDeserializer.deserializeOrNull(it)
        }
        return handleCredentials(
            localCredentials = localCredentials,
            kossoCredentials = kossoCredentials
        ).also {
            // The core app's credentials are stored only when they are the ones returned
            if (it != null && it === kossoCredentials) kossoLibRepository.setKossoCredentials(kossoCredentialsJson)
        }
    }

    @Throws(CredentialsChangedKossoLibException::class)
    internal fun handleCredentials(
        localCredentials: KossoCredentials?,
        kossoCredentials: KossoCredentials?,
    ): KossoCredentials? {
        // Equal values, including both being null, return the provider's instance, so the identity
        // check in execute still stores it.
        if (localCredentials == kossoCredentials) {
            Timber.d("Kosso credentials same as local. Returning kosso credentials")
            return kossoCredentials
        }
        if (localCredentials != null && kossoCredentials == null) {
            Timber.d("Kosso credentials not found. Returning local credentials")
            return localCredentials
        }
        if (localCredentials == null) {
            Timber.d("local credentials not found. Returning kosso credentials")
            return kossoCredentials
        }
        kossoCredentials ?: return kossoCredentials.also {
            Timber.d("No credentials. Returning kosso credentials")
        }
        // Example: local full and provider full but different throws; local partial and provider
        // full returns the provider's credentials; provider partial and local full returns the
        // local ones; both partial returns the provider's credentials.
        if (kossoCredentials.hasFullCredentials()) {
            if (localCredentials.hasFullCredentials()) {
                Timber.d("Kosso credentials different as local. Throwing exception…")
                throw CredentialsChangedKossoLibException("Credentials from kosso differ from local. App should log out")
            }
            Timber.d("Kosso credentials different as local, but local are not full. Returning kosso credentials")
            return kossoCredentials
        }
        if (localCredentials.hasFullCredentials()) {
            Timber.d("Kosso credentials different as local, and kosso are not full. Returning local credentials")
            return localCredentials
        }
        Timber.d("Kosso credentials different as local, but both are not full. Returning kosso credentials")
        return kossoCredentials
    }
}
