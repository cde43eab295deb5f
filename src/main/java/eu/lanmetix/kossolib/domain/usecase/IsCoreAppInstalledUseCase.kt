/*
 * Reports whether the core app package is installed by asking the package manager for its package
 * info. A NameNotFoundException is logged as a warning and turned into false.
 */
package eu.lanmetix.kossolib.domain.usecase

import android.content.Context
import android.content.pm.PackageManager

import dagger.hilt.android.qualifiers.ApplicationContext

import eu.lanmetix.coreapp.core.usecase.NoParamsSimpleUseCase

import javax.inject.Inject

import timber.log.Timber

class IsCoreAppInstalledUseCase @Inject constructor(
    @ApplicationContext private val applicationContext: Context,
) : NoParamsSimpleUseCase<Boolean>() {

    override fun execute(): Boolean = try {
        // Only whether the lookup succeeds matters, and flags 0 asks for no extra package details.
        applicationContext.packageManager.getPackageInfo(CORE_APP_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        Timber.w(e, "Package $CORE_APP_PACKAGE not found")
        false
    }

    companion object {
        const val CORE_APP_PACKAGE = "eu.lanmetix.coreapp"
    }
}
