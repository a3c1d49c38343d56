package com.valvidex.calendar.notification.calendar_notification.state

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property delegate stored in the preferences file of its [PrefManager].
 *
 * The value is kept under [keyName], or under the property's name when [keyName] is null.
 * Subclasses read and write the stored type.
 */
abstract class Pref<T>(
    private val defaultValue: T,
    private val keyName: String? = null
) : ReadWriteProperty<PrefManager, T> {

    abstract fun getValue(preferences: SharedPreferences, key: String, defaultValue: T): T

    abstract fun setValue(editor: SharedPreferences.Editor, key: String, value: T): SharedPreferences.Editor

    /**
     * Drops whatever the delegate keeps beside the stored value.
     */
    abstract fun onClear()

    override fun getValue(thisRef: PrefManager, property: KProperty<*>): T =
        getValue(thisRef.preferences, keyName ?: property.name, defaultValue)

    override fun setValue(thisRef: PrefManager, property: KProperty<*>, value: T) {
        setValue(thisRef.preferences.edit(), keyName ?: property.name, value).apply()
    }
}
