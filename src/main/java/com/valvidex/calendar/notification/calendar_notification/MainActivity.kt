/*
 * Hosts the Flutter UI. Once the engine is configured, it registers the method-channel plugin,
 * schedules the calendar job and shows the notification. The plugin reference is kept so
 * permission results can be passed on to it.
 */
package com.valvidex.calendar.notification.calendar_notification

import android.util.Log

import com.valvidex.calendar.notification.calendar_notification.alarms.CalendarEventJobService
import com.valvidex.calendar.notification.calendar_notification.notification.NotificationHelper

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    private var notificationPlugin: NotificationPlugin? = null
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        notificationPlugin = NotificationPlugin.register(this, flutterEngine)
        Log.d("abcde", "CalendarEventJobService configureFlutterEngine")

        val context = this.getContext()
        CalendarEventJobService.scheduleJob(context)
        NotificationHelper.showNotification(context)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The plugin is not attached as a permission listener anywhere else here, so results reach
        // it only through this call. It is null until configureFlutterEngine has run.
        notificationPlugin?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
