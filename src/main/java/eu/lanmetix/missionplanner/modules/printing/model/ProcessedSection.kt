/*
 * A group of entries inside a page, framed by an optional header and footer.
 */
package eu.lanmetix.missionplanner.modules.printing.model

import com.google.gson.annotations.SerializedName

data class ProcessedSection(
    @SerializedName("header") var header: ProcessedHeader? = null,
    @SerializedName("entries") var entries: ArrayList<ProcessedEntry>? = arrayListOf(),
    @SerializedName("footer") var footer: ProcessedHeader? = null,
)
