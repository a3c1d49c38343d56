/*
 * Runs when the calendar content trigger fires. It refreshes the notification on the spot and
 * reports the work as finished.
 */
package com.valvidex.calendar.notification.calendar_notification.alarms

import android.app.job.JobParameters
import android.app.job.JobService
import com.valvidex.calendar.notification.calendar_notification.notification.NotificationHelper

class RefreshEventService : JobService() {
  override fun onStartJob(params: JobParameters?): Boolean {
    NotificationHelper.showNotification(applicationContext)
    return false
  }

  override fun onStopJob(params: JobParameters?): Boolean {
    return false
  }
}
