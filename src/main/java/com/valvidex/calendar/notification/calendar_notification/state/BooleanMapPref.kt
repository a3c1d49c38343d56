package com.valvidex.calendar.notification.calendar_notification.state

import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * A preference holding a [HashMap<String, Boolean>].
 *
 * The map handles its own serialization and deserialization with Gson.
 *
 * The method [onClear] clears the internal preference cache, so the next get
 * reads the shared preferences again.
 *
 * defaultValue by default is set to an empty [HashMap].
 *
 * [cachedObject] is used to reduce gets into the shared preferences.
 *
 */
class BooleanMapPref(
    defaultValue: HashMap<String, Boolean> = HashMap(),
    keyName: String? = null
) : Pref<HashMap<String, Boolean>>(defaultValue, keyName) {

    /**
     * Internal preference cache, reset by [onClear].
     */
    private var cachedObject: HashMap<String, Boolean>? = null

    /**
     * Dropping the cache makes the next get parse the stored JSON again, so values written by
     * another path show up.
     */
    override fun onClear() {
        cachedObject = null
    }

    override fun getValue(
        preferences: SharedPreferences,
        key: String,
        default: HashMap<String, Boolean>): HashMap<String, Boolean>{

        // A missing key gives a null string and Gson returns null for it, so the cache stays empty
        // and every get retries until a set.
        if (cachedObject == null) {
            val gson = Gson()
            cachedObject = gson.fromJson(
                preferences.getString(key, null),
                default.javaClass
            )
        }

        // The cached map itself is returned, so a caller's edits change what later gets see
        // without being saved.
        return cachedObject ?: default
    }

    override fun setValue(
        editor: SharedPreferences.Editor,
        key: String,
        value: HashMap<String, Boolean>
    ): SharedPreferences.Editor {

        // The cache takes the value before the editor is applied, so gets return it even if the
        // edit is never committed.
        cachedObject = value

        val gson = Gson()
        gson.toJson(value)?.let {
            editor.putString(key, it)
        }

        return editor

    }

}
