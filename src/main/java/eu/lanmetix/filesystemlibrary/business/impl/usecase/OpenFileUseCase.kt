/*
 * Opens a local file in another app. FileProvider turns the file into a content URI, and an
 * ACTION_VIEW intent is sent to the package registered for the file's mimetype in
 * FileOpenersRepository. If no package is registered, or that app is missing, a system chooser is
 * shown instead. An error toast appears when the file cannot be shared or when nothing can handle
 * the chooser. Intents carry NEW_TASK because they start from the application context, and
 * read-URI permission so the receiving app can read the file.
 */
package eu.lanmetix.filesystemlibrary.business.impl.usecase

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.core.content.FileProvider

import dagger.hilt.android.qualifiers.ApplicationContext

import eu.lanmetix.filesystemlibrary.business.impl.R
import eu.lanmetix.filesystemlibrary.business.impl.domain.FileOpenersRepository
import eu.lanmetix.filesystemlibrary.shared.core.usecase.SimpleUseCase

import java.io.File

import javax.inject.Inject

import timber.log.Timber

class OpenFileUseCase @Inject constructor(
    @ApplicationContext
    private val context: Context,
    private val fileOpenersRepository: FileOpenersRepository
) : SimpleUseCase<OpenFileUseCase.Params, Unit>() {

    /**
     * @param parameters [Params] containing a [File] to open and the mimetype of this file
     *
     * Opens the file with the registered opener app for its mimetype, or shows a system
     * dialog with options to open the selected file in other apps
     */
    override fun execute(parameters: Params) {
        val fileUri: Uri? = try {
            FileProvider.getUriForFile(
                context,
                "${context.applicationContext.packageName}.filesystemlibrary.provider",
                parameters.file
            )
        } catch (e: IllegalArgumentException) {
            Timber.e(e, "The selected file can't be shared: ${parameters.file}")
            null
        }
        if (fileUri != null) {
            // The lookup uses the exact mimetype string; for example, type "application/pdf" with
            // no entry yields null and leads to the chooser.
            val appPackage = fileOpenersRepository.getFileOpeners()[parameters.type]
            if (appPackage != null) {
                Timber.i("Opener found for $appPackage")
                val intent = generateIntent(fileUri, parameters.type)
                    .setPackage(appPackage)
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Timber.i("App with $appPackage NOT found, opening chooser...")
                    // A fresh intent is built because the failed one is pinned to the missing
                    // package.
                    openFileWithChooser(generateIntent(fileUri, parameters.type))
                }
            } else {
                Timber.i("NO opener found, opening chooser...")
                openFileWithChooser(generateIntent(fileUri, parameters.type))
            }
        } else {
            showErrorToast()
        }
    }

    private fun generateIntent(fileUri: Uri, mimetype: String): Intent {
        return Intent(Intent.ACTION_VIEW)
            .setDataAndType(fileUri, mimetype)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    private fun openFileWithChooser(intent: Intent) {
        try {
            context.startActivity(
                Intent.createChooser(
                    intent,
                    context.getString(R.string.open_file_dialog_title)
                ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            )
        } catch (e: ActivityNotFoundException) {
            showErrorToast()
        }
    }

    private fun showErrorToast() {
        Toast.makeText(context, R.string.could_not_open_file, Toast.LENGTH_SHORT).show()
    }

    /**
     * Mutable data class; type serves both as the opener lookup key and as the intent's MIME type.
     */
    data class Params(var file: File, var type: String)
}
