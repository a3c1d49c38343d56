package com.valvidex.calendar.notification.calendar_notification.alarms

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.valvidex.calendar.notification.calendar_notification.notification.NotificationHelper
import com.valvidex.calendar.notification.calendar_notification.state.Enums
import com.valvidex.calendar.notification.calendar_notification.state.State

object TrialScheduleHelper {
  /**
   * Arms the alarm that fires TrialEndedReceiver when the trial started at the stored start date
   * runs out. Without exact-alarm access an inexact alarm is set, so the trial still ends.
   */
  fun schedule(context: Context) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    var canScheduleExactAlarms = true
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      canScheduleExactAlarms = alarmManager.canScheduleExactAlarms()
    }
    // An alarm set with an equal PendingIntent replaces the one already armed.
    val trialEnd = State(context).getTrialStatusStartDate +
      Enums.TrialStatusMapper.durationInMinutes * 60 * 1000L
    val pendingIntent = makeTrialPendingIntent(context)
    if (canScheduleExactAlarms) {
      alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trialEnd, pendingIntent)
    } else {
      alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trialEnd, pendingIntent)
    }
    Log.d("abcde", "Scheduled trial end")
  }

  fun cancel(context: Context) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    alarmManager.cancel(makeTrialPendingIntent(context))
    Log.d("abcde", "Canceled trial end")
  }

  /**
   * Request code 2 keeps this apart from RefreshHelper's daily (0) and timed (1) alarms.
   */
  private fun makeTrialPendingIntent(context: Context): PendingIntent {
    return PendingIntent.getBroadcast(
      context, 2,
      Intent(context, TrialEndedReceiver::class.java),
      NotificationHelper.flag
    )
  }
}
