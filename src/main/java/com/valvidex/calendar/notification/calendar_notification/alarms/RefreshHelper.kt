/*
 * Keeps two exact wake-up alarms: a daily one at 00:01 of the next day that broadcasts to
 * RefreshReceiver, and a timed one at an event's end that broadcasts to RefreshTimedReceiver. They
 * use request codes 0 and 1, so each PendingIntent can be rebuilt and cancelled without touching
 * the other. Each schedule call cancels its own earlier alarm first, so at most one of each kind
 * is pending. Where exact alarms are not allowed, nothing is scheduled and a warning goes to
 * Sentry.
 */
package com.valvidex.calendar.notification.calendar_notification.alarms

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.valvidex.calendar.notification.calendar_notification.DateHelper
import com.valvidex.calendar.notification.calendar_notification.calendar.TimelyEvent
import com.valvidex.calendar.notification.calendar_notification.notification.NotificationHelper
import io.sentry.Sentry
import io.sentry.SentryLevel
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

object RefreshHelper {
  fun scheduleTimedRefresh(context: Context, event: TimelyEvent) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    var canScheduleExactAlarms = true
    // Exact-alarm permission can only be checked from Android 12; earlier versions keep the
    // default of true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      canScheduleExactAlarms = alarmManager.canScheduleExactAlarms()
    }
    if (canScheduleExactAlarms) {
      cancelTimedEvent(context)
      val triggerDate = DateHelper.toLocalFromMilli(event.end)
      alarmManager.setExactAndAllowWhileIdle(
        AlarmManager.RTC_WAKEUP,
        triggerDate.timeInMillis,
        makeTimedPendingIntent(context)
      )
      Log.d("abcde", "Scheduled timed refresh")
    } else {
      Sentry.captureMessage("Can't schedule exact alarms", SentryLevel.WARNING)
    }
  }

  fun schedule(context: Context) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    var canScheduleExactAlarms = true
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      canScheduleExactAlarms = alarmManager.canScheduleExactAlarms()
    }
    if (canScheduleExactAlarms) {
      cancelDailyEvent(context)
      // Example: called at 15:42 on the 10th, the steps below give midnight of the 10th, then
      // midnight of the 11th, then 00:01 on the 11th; a call at 00:00:30 also lands on the next
      // day, not on the same day's 00:01.
      val calendar = GregorianCalendar.getInstance()
      calendar.time = Date()
      calendar.set(Calendar.HOUR_OF_DAY, 0)
      calendar.set(Calendar.MINUTE, 0)
      calendar.set(Calendar.SECOND, 0)
      calendar.set(Calendar.MILLISECOND, 0)
      calendar.add(Calendar.DAY_OF_MONTH, 1)
      calendar.add(Calendar.MINUTE, 1) // triggers at 00:01
      alarmManager.setExactAndAllowWhileIdle(
        AlarmManager.RTC_WAKEUP,
        calendar.time.time,
        makeDailyPendingIntent(context)
      )
      Log.d("abcde", "Scheduled daily refresh")
    } else {
      Sentry.captureMessage("Can't schedule exact alarms", SentryLevel.WARNING)
    }
  }

  /**
   * Clears both alarms; neither comes back until schedule or scheduleTimedRefresh runs again.
   */
  fun cancel(context: Context) {
    Log.d("abcde", "Scheduled refresh canceled all refresh events")
    cancelDailyEvent(context)
    cancelTimedEvent(context)
  }

  private fun cancelDailyEvent(context: Context) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    alarmManager.cancel(makeDailyPendingIntent(context))
    Log.d("abcde", "Scheduled refresh canceled daily refresh events")
  }

  fun cancelTimedEvent(context: Context) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    alarmManager.cancel(makeTimedPendingIntent(context))
    Log.d("abcde", "Scheduled refresh canceled timed refresh events")
  }

  /**
   * Alarm cancellation matches on request code and target intent, so a fresh PendingIntent built
   * here finds the one scheduled earlier.
   */
  private fun makeDailyPendingIntent(context: Context): PendingIntent {
    return PendingIntent.getBroadcast(
      context, 0,
      Intent(context, RefreshReceiver::class.java),
      NotificationHelper.flag
    )
  }

  private fun makeTimedPendingIntent(context: Context): PendingIntent {
    return PendingIntent.getBroadcast(
      context, 1,
      Intent(context, RefreshTimedReceiver::class.java),
      NotificationHelper.flag
    )
  }
}
