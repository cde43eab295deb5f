/*
 * Saves credentials locally as a serialized string and, if isCoreAppInstalledUseCase reports true,
 * forwards that same string to the core app through a content provider insert. Unlike logout, it
 * uses serialize rather than serializeOrNull, which is declared to throw JsonSerializerException.
 * In that case nothing is stored and nothing is sent.
 */
package eu.lanmetix.kossolib.domain.usecase

import android.content.ContentValues
import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import eu.lanmetix.coreapp.core.model.JsonSerializerException
import eu.lanmetix.coreapp.core.usecase.SimpleUseCase
import eu.lanmetix.kossolib.api.model.serialization.KossoCredentialsSerializer
import eu.lanmetix.kossolib.domain.KossoLibRepository
import eu.lanmetix.kossolib.domain.constants.Constants
import eu.lanmetix.kossolib.domain.model.SaveKossoCredentialsParams
import javax.inject.Inject

class SaveKossoCredentialsUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val isCoreAppInstalledUseCase: IsCoreAppInstalledUseCase,
    private val kossoCredentialsSerializer: KossoCredentialsSerializer,
    private val kossoLibRepository: KossoLibRepository,
) : SimpleUseCase<SaveKossoCredentialsParams, Unit>() {
    @Throws(JsonSerializerException::class)
    override fun execute(saveKossoCredentialsParams: SaveKossoCredentialsParams) = with(context) {
        // Serializing happens before any write, so a failure leaves both local storage and the
        // core app untouched.
        val serializedCredentials = kossoCredentialsSerializer.serialize(
            saveKossoCredentialsParams.kossoCredentials,
        )
        kossoLibRepository.setKossoCredentials(serializedCredentials)

        if (isCoreAppInstalledUseCase()) {
            contentResolver.insert(
                Constants.URI_SET_CREDENTIALS,
                ContentValues().apply {
                    // The exact string just stored locally is sent, so both sides hold identical
                    // text.
                    put(Constants.PARAM_CREDENTIALS, serializedCredentials)
                    // manualLogin lets the core app tell a user-entered login from an automatic
                    // one.
                    put(
                        Constants.PARAM_MANUAL_LOGIN,
                        saveKossoCredentialsParams.manualLogin,
                    )
                    put(Constants.PARAM_CALLER_ID, packageName)
                },
            )
        }
    }
}
