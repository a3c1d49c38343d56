/*
 * Keeps a Float setting in SharedPreferences; a missing key reads back as the given default, 0f
 * unless the constructor sets another.
 */
package com.valvidex.calendar.notification.calendar_notification.state

import android.content.SharedPreferences

class FloatPref(
    defaultValue: Float = 0f,
    keyName: String? = null
) : Pref<Float>(defaultValue, keyName) {

    override fun getValue(
        preferences: SharedPreferences,
        key: String,
        defaultValue: Float): Float = preferences.getFloat(key, defaultValue)

    override fun setValue(editor: SharedPreferences.Editor, key: String, value: Float): SharedPreferences.Editor {
        return editor.putFloat(key, value)
    }

    /**
     * Nothing is cached here, so clearing is empty.
     */
    override fun onClear() {}
}
