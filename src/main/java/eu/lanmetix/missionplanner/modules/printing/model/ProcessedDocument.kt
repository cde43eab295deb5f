/*
 * Root of the parsed print JSON. Gson skips this constructor because id has no default, so an
 * absent pages key stays null.
 */
package eu.lanmetix.missionplanner.modules.printing.model

import com.google.gson.annotations.SerializedName

data class ProcessedDocument(
        @SerializedName("id") var id: String?,
        @SerializedName("width") var width: Int? = null,
        @SerializedName("height") var height: Int? = null,
        @SerializedName("pages") var pages: ArrayList<ProcessedPage>? = arrayListOf(),
)
