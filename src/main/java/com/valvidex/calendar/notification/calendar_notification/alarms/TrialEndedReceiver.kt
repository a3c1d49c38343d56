/*
 * When the trial-end broadcast arrives, marks the stored trial status as expired, books the next
 * daily refresh and rebuilds the notification. The status is written first, so the rebuild runs
 * after the change is stored. A null context or intent is ignored.
 */
package com.valvidex.calendar.notification.calendar_notification.alarms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.valvidex.calendar.notification.calendar_notification.notification.NotificationHelper
import com.valvidex.calendar.notification.calendar_notification.state.Enums
import com.valvidex.calendar.notification.calendar_notification.state.State
import com.valvidex.calendar.notification.calendar_notification.state.TrialStatus

class TrialEndedReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
    if (intent != null && context != null) {
      val state = State(context)
      state.trialStatus = Enums.TrialStatusMapper.mapFrom(TrialStatus.EXPIRED)
      RefreshHelper.schedule(context)
      NotificationHelper.updateNotification(context)
    }
  }
}
