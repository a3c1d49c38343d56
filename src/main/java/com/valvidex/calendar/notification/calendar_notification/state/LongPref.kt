/*
 * Keeps a Long setting in SharedPreferences, reading with getLong and writing with putLong; a
 * missing key yields the default, 0L unless another is passed.
 */
package com.valvidex.calendar.notification.calendar_notification.state

import android.content.SharedPreferences

class LongPref(
    defaultValue: Long = 0L,
    keyName: String? = null
) : Pref<Long>(defaultValue, keyName) {

    override fun getValue(
        preferences: SharedPreferences,
        key: String,
        defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    override fun setValue(editor: SharedPreferences.Editor, key: String, value: Long): SharedPreferences.Editor {
        return editor.putLong(key, value)
    }
    /**
     * Empty because no value is cached.
     */
    override fun onClear() {}
}
