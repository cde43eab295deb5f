/*
 * React Native bridge module with two print paths. One prints an existing PDF path. The other
 * parses a JSON document description, has PdfFileGenerator write it into the app's printing
 * folder, and prints the result. The folder is resolved and created once in the constructor and
 * reused by every later generation. Printing goes through the current activity's PrintManager with
 * a PdfPrintDocumentAdapter over the file path.
 */
package eu.lanmetix.missionplanner.modules.printing

import android.content.Context
import android.print.PrintManager
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.R
import eu.lanmetix.missionplanner.modules.printing.exceptions.NotEnoughSpaceInPdfException
import eu.lanmetix.missionplanner.modules.printing.model.ProcessedDocument
import java.io.File

class PrintModule(val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    companion object {
        const val TAG = "PrintModule"
        const val FOLDER_PRINTING = "printing"
    }

    /**
     * Set during construction; generation is skipped while it is null.
     */
    private var mPrintingFolder: File? = null

    init {
        createAndInitPrintingFolderIfNeeded()
    }

    override fun getName(): String {
        return "PrintModule"
    }

    /**
     * Builds the path from the external files directory plus FOLDER_PRINTING and creates only that
     * last folder when missing.
     */
    private fun createAndInitPrintingFolderIfNeeded() {
        val subFolder = "" + MainApplication.getInstance().getExternalFilesDir(null) + File.separator + FOLDER_PRINTING
        mPrintingFolder = File(subFolder)
        mPrintingFolder?.apply {
            if(!this.exists()){
                Log.i(TAG, ".." + File.separator +"$FOLDER_PRINTING did not exist, creating now")
                mkdir()
            }
        }
    }

    @ReactMethod
    fun printDocument(filePath: String?) {
        // A null path is ignored without any error.
        if(filePath != null) {
            Log.i(TAG, "Printing Document: $filePath")
            // With no current activity the manager is null and nothing prints, and no error
            // reaches JavaScript.
            val manager: PrintManager? =
                reactContext.currentActivity?.getSystemService(Context.PRINT_SERVICE) as? PrintManager
            // The job name is the app_name string followed by " Document".
            manager?.print(reactContext.getString(R.string.app_name) + " Document", PdfPrintDocumentAdapter(filePath), null)
        }
    }

    @ReactMethod
    @Throws(NotEnoughSpaceInPdfException::class)
    fun generateAndPrintDocument(processedDocumentObject: String?) {
        Log.d(TAG, "processedDocument: $processedDocumentObject" )
        // Null or malformed JSON yields null here, so the whole call does nothing.
        val processedDocument = parseProcessedDocument(processedDocumentObject)
        processedDocument?.let { document ->
            mPrintingFolder?.let { folder ->
                val file = PdfFileGenerator.build(reactApplicationContext, document, folder)
                printDocument(file.path)
            }
        }
    }

    private fun parseProcessedDocument(jsonObject: String?): ProcessedDocument? {
        var processedDocument: ProcessedDocument? = null
        jsonObject?.apply {
            try {
                processedDocument = Gson().fromJson(this,ProcessedDocument::class.java)
            } catch (e: JsonSyntaxException) {
                Log.e(TAG, "Error parsing processed document JSON: ${e.message}", e)
            }
        }
        return processedDocument
    }
}
