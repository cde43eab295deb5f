/*
 * One document page: optional header and footer around its sections, which stay an empty list when
 * the key is absent.
 */
package eu.lanmetix.missionplanner.modules.printing.model

import com.google.gson.annotations.SerializedName

data class ProcessedPage(
        @SerializedName("header") var header: ProcessedHeader? = null,
        @SerializedName("sections") var sections: ArrayList<ProcessedSection>? = arrayListOf(),
        @SerializedName("footer") var footer: ProcessedHeader? = null,
)
