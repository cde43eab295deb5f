/*
 * Abstract type binding the shared JsonSerializer to non-null KossoCredentials values.
 */
package eu.lanmetix.kossolib.api.model.serialization

import eu.lanmetix.coreapp.core.model.JsonSerializer
import eu.lanmetix.kossolib.api.model.KossoCredentials

abstract class KossoCredentialsSerializer : JsonSerializer<KossoCredentials>()
