/*
 * Process-wide cache of prepared text layouts keyed by caller-chosen strings, keeping the 50 most
 * recently used.
 */
package eu.lanmetix.missionplanner.modules.printing

import android.text.StaticLayout
import androidx.collection.LruCache

object StaticLayoutCache {
    private const val MAX_SIZE = 50
    private val cache: LruCache<String, StaticLayout> = object : LruCache<String, StaticLayout>(MAX_SIZE) {
        // Each entry counts as 1, so MAX_SIZE caps the entry count.
        protected override fun sizeOf(key: String, value: StaticLayout): Int {
            return 1
        }

        // A miss returns null instead of building a layout.
        protected override fun create(key: String): StaticLayout? {
            return null
        }

        override fun entryRemoved(evicted: Boolean, key: String, oldValue: StaticLayout, newValue: StaticLayout?) {}
    }

    operator fun set(key: String, staticLayout: StaticLayout) {
        cache.put(key, staticLayout)
    }

    operator fun get(key: String): StaticLayout? {
        return cache[key]
    }
}
