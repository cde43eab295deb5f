/*
 * Names the column and content URI used to read OBU printer data.
 */
package eu.lanmetix.missionplanner.dl.api.contracts

import android.net.Uri

object ObuPrinterDataContract {
    const val COLUMN_OBU_PRINTER = "obu_printer_data"

    @JvmField val URI_OBU_PRINTER: Uri =
        Uri.parse("content://eu.lanmetix.add.providers.DriverLincProvider/obuprinter")
}
