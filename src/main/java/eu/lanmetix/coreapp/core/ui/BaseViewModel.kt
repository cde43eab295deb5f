/*
 * Common base for view models that need the Application instance.
 */
package eu.lanmetix.coreapp.core.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel

abstract class BaseViewModel(application: Application) : AndroidViewModel(application)
