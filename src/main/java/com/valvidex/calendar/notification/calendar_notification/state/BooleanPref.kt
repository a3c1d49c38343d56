/*
 * Keeps a Boolean setting in SharedPreferences; writes go only into the passed editor, which the
 * caller must still apply or commit.
 */
package com.valvidex.calendar.notification.calendar_notification.state

import android.content.SharedPreferences

class BooleanPref(
    defaultValue: Boolean = false,
    keyName: String? = null
) : Pref<Boolean>(defaultValue, keyName) {

    override fun getValue(
        preferences: SharedPreferences,
        key: String,
        defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    override fun setValue(editor: SharedPreferences.Editor, key: String, value: Boolean): SharedPreferences.Editor {
        return editor.putBoolean(key, value)
    }

    /**
     * No value is cached here, so clearing has nothing to reset.
     */
    override fun onClear() {}

}
