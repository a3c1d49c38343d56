/*
 * Handles the alarm set for an event's end: it resets the calendar toggle prefs, books the next
 * daily refresh and rebuilds the notification, and it ignores a broadcast with a null context or
 * intent.
 */
package com.valvidex.calendar.notification.calendar_notification.alarms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.valvidex.calendar.notification.calendar_notification.notification.NotificationHelper
import com.valvidex.calendar.notification.calendar_notification.state.State

class RefreshTimedReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
    if (intent != null && context != null) {
      // reset calendar toggle prefs
      State(context).resetCalendarTogglePrefs()

      // schedule the next daily refresh
      RefreshHelper.schedule(context)

      NotificationHelper.updateNotification(context)
    }
  }
}
