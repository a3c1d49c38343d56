package com.valvidex.calendar.notification.calendar_notification.state

import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * A preference holding a [T].
 *
 * The value handles its own serialization and deserialization with Gson.
 *
 * [cachedObject] is used to reduce gets into the shared preferences.
 *
 */
class GsonPref<T>(
    val klazz: Class<T>,
    defaultValue: T? = null,
    keyName: String? = null
) : Pref<T?>(defaultValue, keyName) {

    /**
     * Internal preference cache, reset by [onClear].
     */
    private var cachedObject: T? = null

    /**
     * Dropping the cache makes the next get parse the stored JSON again.
     */
    override fun onClear() {
        cachedObject = null
    }

    override fun getValue(
        preferences: SharedPreferences,
        key: String,
        default: T?
    ): T? {

        // After a null set or a missing key the cache stays null, so each get parses storage
        // again.
        if (cachedObject == null) {
            val gson = Gson()
            cachedObject = gson.fromJson(
                preferences.getString(key, null),
                klazz
            )
        }

        return cachedObject ?: default
    }

    override fun setValue(
        editor: SharedPreferences.Editor,
        key: String,
        value: T?
    ): SharedPreferences.Editor {

        // The cache takes the value before the editor is applied, so gets see it even if the edit
        // is never committed.
        cachedObject = value

        // Putting a null string removes the key, so the next get falls back to the default.
        if (value == null) {
            editor.putString(key, null)
        } else {
            val gson = Gson()
            gson.toJson(value)?.let {
                editor.putString(key, it)
            }
        }

        return editor
    }

}
