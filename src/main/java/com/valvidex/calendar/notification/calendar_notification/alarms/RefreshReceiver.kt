package com.valvidex.calendar.notification.calendar_notification.alarms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.valvidex.calendar.notification.calendar_notification.notification.NotificationHelper

class RefreshReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
    // The daily 00:01 alarm: the next one is armed, then the notification is redrawn for the new
    // day. A null context or intent does nothing.
    if (intent != null && context != null) {
      RefreshHelper.schedule(context)
      NotificationHelper.updateNotification(context)
    }
  }
}
