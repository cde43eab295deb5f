/*
 * Holds a scan's mode, type and maximum side as one immutable value.
 */
package eu.lanmetix.missionplanner.modules.attachments

data class ScanOptions(val mode: String, val type: String, val maxSide: Int)
