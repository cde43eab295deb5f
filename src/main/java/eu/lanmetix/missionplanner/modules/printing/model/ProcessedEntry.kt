/*
 * One section entry: optional label, value and image, each null when its key is absent.
 */
package eu.lanmetix.missionplanner.modules.printing.model

import com.google.gson.annotations.SerializedName

data class ProcessedEntry(
    @SerializedName("label") val label: String? = null,
    @SerializedName("value") val value: String? = null,
    @SerializedName("image") val image: String? = null,

)
