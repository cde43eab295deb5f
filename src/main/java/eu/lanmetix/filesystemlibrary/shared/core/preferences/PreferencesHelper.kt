/*
 * Opens a preference store whose key names and values are encrypted under a master key kept in the
 * Android keystore, and adds typed extension functions to write, read, remove and observe entries
 * in it. Every write goes through the private edit helper, and reads choose a typed getter from
 * the reified type argument. observe rejects unsupported types up front and then delegates to
 * observeKey. observeKey wraps a MutableStateFlow that a change listener updates; the listener is
 * registered when collection starts and unregistered when it ends.
 */
package eu.lanmetix.filesystemlibrary.shared.core.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.onSubscription
import timber.log.Timber

object PreferencesHelper {

    /**
     * Name of the backing preferences file; renaming it leaves entries already written under the
     * old name unreachable.
     */
    private const val PREFERENCES_FILE = "FileSystemLibrary-Shared-Preferences"

    /**
     * Each call builds the master key and creates the encrypted store again, because nothing is
     * cached here. AES256-SIV encrypts key names deterministically, so the same name always maps
     * to the same stored entry.
     */
    fun getPrefs(context: Context): SharedPreferences {

        val masterKey = MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        return EncryptedSharedPreferences.create(
            context,
            PREFERENCES_FILE,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * Runs the operation on a fresh editor and then calls apply(). apply() updates memory at once
     * and writes to disk asynchronously, so a failed write is never reported to callers.
     */
    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        edit().apply {
            operation(this)
        }.apply()
    }

    /**
     * The putter is chosen by the value's runtime type, and any Set is stored as a string set. A
     * null value or another type, such as Double, throws UnsupportedOperationException.
     */
    fun SharedPreferences.set(key: String, value: Any?) {
        when (value) {
            is String -> edit { editor -> editor.putString(key, value) }
            is Int -> edit { editor -> editor.putInt(key, value) }
            is Boolean -> edit { editor -> editor.putBoolean(key, value) }
            is Float -> edit { editor -> editor.putFloat(key, value) }
            is Long -> edit { editor -> editor.putLong(key, value) }
            is Set<*> -> edit { editor -> editor.putStringSet(key, value as? Set<String> ?: emptySet()) }
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    /**
     * An absent key returns defaultValue with no type check. For a present key, the getter's
     * fallback is defaultValue or a sentinel: an empty string, -1, false, -1f, -1L or an empty
     * set. For example, get<Int>("n") returns null while "n" is absent and 5 once 5 is stored.
     */
    inline fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: T? = null): T? {
        return if (contains(key)) {
            when (T::class) {
                String::class -> @Suppress("UNCHECKED_CAST") (getString(key, (defaultValue as? String) ?: "") as T?)
                Int::class -> @Suppress("UNCHECKED_CAST") (getInt(key, (defaultValue as? Int) ?: -1) as T?)
                Boolean::class -> @Suppress("UNCHECKED_CAST") (getBoolean(key, (defaultValue as? Boolean) ?: false) as T?)
                Float::class -> @Suppress("UNCHECKED_CAST") (getFloat(key, (defaultValue as? Float) ?: -1f) as T?)
                Long::class -> @Suppress("UNCHECKED_CAST") (getLong(key, (defaultValue as? Long) ?: -1) as T?)
                Set::class -> @Suppress("UNCHECKED_CAST") (getStringSet(key, (defaultValue as? Set<String>) ?: emptySet()) as T?)
                else -> throw UnsupportedOperationException("Not yet implemented")
            }
        } else defaultValue
    }

    /**
     * Skips the contains check, so an absent key with a null default yields the sentinel:
     * getOrDefault<Int>("n") returns -1 rather than null.
     */
    inline fun <reified T : Any> SharedPreferences.getOrDefault(key: String, defaultValue: T? = null) : T? {
        return when (T::class) {
            String::class -> @Suppress("UNCHECKED_CAST") (getString(key, (defaultValue as? String) ?: "") as T?)
            Int::class -> @Suppress("UNCHECKED_CAST") (getInt(key, (defaultValue as? Int) ?: -1) as T?)
            Boolean::class -> @Suppress("UNCHECKED_CAST") (getBoolean(key, (defaultValue as? Boolean) ?: false) as T?)
            Float::class -> @Suppress("UNCHECKED_CAST") (getFloat(key, (defaultValue as? Float) ?: -1f) as T?)
            Long::class -> @Suppress("UNCHECKED_CAST") (getLong(key, (defaultValue as? Long) ?: -1) as T?)
            Set::class -> @Suppress("UNCHECKED_CAST") (getStringSet(key, (defaultValue as? Set<String>) ?: emptySet()) as T?)
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    /**
     * Removes the entry through apply(), so listeners registered by observeKey see the change.
     */
    fun SharedPreferences.remove(key: String) {
        edit { editor -> editor.remove(key) }
    }

    inline fun <reified T : Any> SharedPreferences.observeKey(key: String, defaultValue: T?): Flow<T?> {
        // Reads the value once at call time so the StateFlow has a starting value before any
        // collection.
        val initialValue = get(key, defaultValue)
        val mutableStateFlow = MutableStateFlow(initialValue)
        val listener = object : SharedPreferences.OnSharedPreferenceChangeListener {
            override fun onSharedPreferenceChanged(prefs: SharedPreferences?, k: String?) {
                // The listener fires for every key in the file, so changes to other keys are
                // ignored here.
                if (key == k) {
                    val newValue = get(key, defaultValue)
                    Timber.d("[$key] Updated preference. Emitting new value. [$key, $newValue]")
                    // A StateFlow skips assignments equal to its current value, so rewriting the
                    // same value emits nothing.
                    mutableStateFlow.value = newValue
                }
            }
        }
        // The listener is registered when a collection of this flow starts, which also reads the
        // current value, and is removed when that collection completes or is cancelled. The
        // onCompletion lambda also keeps a reference to the listener while the flow is held.
        return mutableStateFlow
            .onSubscription { Timber.d("[$key] Flow onSubscription.") }
            .onEmpty { Timber.d("[$key] Flow onEmpty.") }
            .onStart {
                Timber.d("[$key] Flow onStart.")
                registerOnSharedPreferenceChangeListener(listener)
                // Reading again after registration picks up writes made between the flow's
                // creation and its collection.
                listener.onSharedPreferenceChanged(this@observeKey, key)
            }
            .onEach { Timber.d("[$key] New value: $it.") }
            .onCompletion {
                Timber.d("[$key] Flow completed to listen to key.")
                unregisterOnSharedPreferenceChangeListener(listener)
            }
            .cancellable()
    }

    /**
     * observeKey checks the type only when the key is present, so an unsupported type with an
     * absent key would otherwise fail only in the listener, once the key is written.
     */
    inline fun <reified T : Any> SharedPreferences.observe(key: String, defaultValue: T? = null): Flow<T?> {

        // Reject value types that SharedPreferences cannot store before a flow is returned.
        when (T::class) {
            // Set::class matches any Set, so its element type is not checked here.
            String::class, Int::class, Boolean::class, Float::class, Long::class, Set::class -> Unit
            else -> throw UnsupportedOperationException("Not yet implemented ${T::class.simpleName}")
        }

        return observeKey(key, defaultValue)
    }
}
