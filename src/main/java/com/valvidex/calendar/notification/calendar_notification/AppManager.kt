/*
 * Initializes the ThreeTen time-zone data in Application.onCreate, before any activity or service
 * starts.
 */
package com.valvidex.calendar.notification.calendar_notification

import android.app.Application

import com.jakewharton.threetenabp.AndroidThreeTen

class AppManager : Application() {
    override fun onCreate() {
        super.onCreate()
        AndroidThreeTen.init(this)
    }
}
