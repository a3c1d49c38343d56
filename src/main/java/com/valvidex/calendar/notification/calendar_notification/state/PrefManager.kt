package com.valvidex.calendar.notification.calendar_notification.state

import android.content.Context
import android.content.SharedPreferences

/**
 * Holds the preferences file named [name], which the [Pref] delegates of a subclass read and write.
 */
open class PrefManager(context: Context, name: String) {
    val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
