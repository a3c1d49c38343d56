/*
 * Keeps an Int setting in SharedPreferences; setValue returns the editor from putInt so several
 * writes can be chained before one apply or commit.
 */
package com.valvidex.calendar.notification.calendar_notification.state

import android.content.SharedPreferences

class IntPref(
    defaultValue: Int = 0,
    keyName: String? = null
    ) : Pref<Int>(defaultValue, keyName) {

    override fun getValue(
        preferences: SharedPreferences,
        key: String,
        defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    override fun setValue(editor: SharedPreferences.Editor, key: String, value: Int): SharedPreferences.Editor {
        return editor.putInt(key, value)
    }

    /**
     * No cache, so nothing to reset.
     */
    override fun onClear() {}
}
