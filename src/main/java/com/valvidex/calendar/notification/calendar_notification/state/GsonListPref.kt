package com.valvidex.calendar.notification.calendar_notification.state

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * A preference holding a [List<T>].
 *
 * The list handles its own serialization and deserialization with Gson.
 *
 * [cachedObject] is used to reduce gets into the shared preferences.
 *
 */
class GsonListPref<T>(
    val klazz: Class<T>,
    defaultValue: List<T> = listOf(),
    keyName: String? = null
) : Pref<List<T>>(defaultValue, keyName) {

    /**
     * Internal preference cache, reset by [onClear].
     */
    private var cachedObject: List<T>? = null

    /**
     * Dropping the cache makes the next get parse the stored JSON again.
     */
    override fun onClear() {
        cachedObject = null
    }

    override fun getValue(
        preferences: SharedPreferences,
        key: String,
        default: List<T>
    ): List<T> {

        // A missing key gives a null string and Gson returns null, so the cache stays empty and
        // the default is returned.
        if (cachedObject == null) {
            val gson = Gson()
            // The parameterized type carries klazz, so Gson builds elements of that class instead
            // of generic maps.
            val type = TypeToken.getParameterized(List::class.java, klazz).type
            cachedObject = gson.fromJson(
                preferences.getString(key, null),
                type
            )
        }

        return cachedObject ?: default
    }

    override fun setValue(
        editor: SharedPreferences.Editor,
        key: String,
        value: List<T>
    ): SharedPreferences.Editor {

        // The cache takes the list before the editor is applied, so gets see it even if the edit
        // is never committed.
        cachedObject = value

        val gson = Gson()
        gson.toJson(value)?.let {
            editor.putString(key, it)
        }

        return editor

    }

}
