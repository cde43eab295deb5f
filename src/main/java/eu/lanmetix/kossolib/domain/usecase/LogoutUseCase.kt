/*
 * Logs out by rewriting the stored credentials so that only their customer survives, then, if
 * isCoreAppInstalledUseCase reports true, tells the core app through a content provider insert.
 * Stored text is deserialized, its customer is copied into fresh KossoCredentials, and that object
 * is serialized back. If nothing is stored or it fails to deserialize, the customer is null but a
 * credentials object is still written.
 */
package eu.lanmetix.kossolib.domain.usecase

import android.content.ContentValues
import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import eu.lanmetix.coreapp.core.usecase.SimpleUseCase
import eu.lanmetix.kossolib.api.model.KossoCredentials
import eu.lanmetix.kossolib.api.model.serialization.KossoCredentialsDeserializer
import eu.lanmetix.kossolib.api.model.serialization.KossoCredentialsSerializer
import eu.lanmetix.kossolib.domain.KossoLibRepository
import eu.lanmetix.kossolib.domain.constants.Constants
import javax.inject.Inject

class LogoutUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val isCoreAppInstalledUseCase: IsCoreAppInstalledUseCase,
    private val kossoCredentialsDeserializer: KossoCredentialsDeserializer,
    private val kossoCredentialsSerializer: KossoCredentialsSerializer,
    private val kossoLibRepository: KossoLibRepository
) : SimpleUseCase<Boolean, Unit>() {
    /**
     * with(context) supplies contentResolver and packageName for the insert below.
     */
    override fun execute(forceLogout: Boolean) = with(context) {
            // Only the customer of the stored credentials is kept
            val deserializedUnrestrictedCredentials = KossoCredentials(
                kossoLibRepository.getKossoCredentials()
                    ?.let(kossoCredentialsDeserializer::deserializeOrNull)?.customer,
            )

            // When serializeOrNull returns null the repository is not written, so the previous
            // credentials stay in place.
            kossoCredentialsSerializer.serializeOrNull(deserializedUnrestrictedCredentials)
                ?.let(kossoLibRepository::setKossoCredentials)

            if (isCoreAppInstalledUseCase()) {
                contentResolver.insert(
                    Constants.URI_LOG_OUT, ContentValues().apply {
                        // Sent as a flag so the core app can tell a forced logout from a user one;
                        // PARAM_CALLER_ID carries this app's package name.
                        put(Constants.PARAM_FORCED_LOG_OUT, forceLogout)
                        put(Constants.PARAM_CALLER_ID, packageName)
                    },
                )
            }

            // Makes the with block yield Unit, matching the SimpleUseCase<Boolean, Unit> result
            // type.
            Unit
        }
}
