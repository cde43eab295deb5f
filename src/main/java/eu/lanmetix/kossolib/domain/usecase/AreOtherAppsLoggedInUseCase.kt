/*
 * Asks the core app's content provider which apps are logged in, passing this app's package name
 * as the selection argument, and reports whether any other app appears; a null cursor raises
 * KossoLibProviderException.
 */
package eu.lanmetix.kossolib.domain.usecase

import android.content.Context

import dagger.hilt.android.qualifiers.ApplicationContext

import eu.lanmetix.coreapp.core.usecase.NoParamsSimpleUseCase
import eu.lanmetix.kossolib.api.exception.KossoLibProviderException
import eu.lanmetix.kossolib.domain.constants.Constants

import javax.inject.Inject

class AreOtherAppsLoggedInUseCase @Inject constructor(@ApplicationContext private val context: Context) :
    NoParamsSimpleUseCase<Boolean>() {

    override fun execute(): Boolean {
        context.contentResolver.query(
            Constants.URI_GET_LOGGED_IN_APPS,
            null,
            null,
            arrayOf(context.packageName),
            null,
        )?.use {
            // More than one row counts as another app being logged in, without any values being
            // read.
            if (it.count > 1) return true
            // With one row or none, a row counts only when the logged-apps column is at index 0
            // and holds a package name other than ours.
            return generateSequence { if (it.moveToNext()) it else null }.any { cursor ->
                val index = cursor.getColumnIndex(Constants.PARAM_LOGGED_APPS)
                index == 0 && cursor.getString(index) != context.packageName
            }
        } ?: throw KossoLibProviderException("No cursor returned from content provider")
    }
}
