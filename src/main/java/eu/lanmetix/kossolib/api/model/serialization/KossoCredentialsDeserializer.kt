/*
 * Abstract type binding the shared JsonDeserializer to produce nullable KossoCredentials.
 */
package eu.lanmetix.kossolib.api.model.serialization

import eu.lanmetix.coreapp.core.model.JsonDeserializer
import eu.lanmetix.kossolib.api.model.KossoCredentials

abstract class KossoCredentialsDeserializer : JsonDeserializer<KossoCredentials?>()
