/*
 * Does the same work as RefreshEventService: it refreshes the notification synchronously and
 * returns false, so the job ends at once and is not rescheduled on stop.
 */
package com.valvidex.calendar.notification.calendar_notification.alarms

import android.app.job.JobParameters
import android.app.job.JobService
import com.valvidex.calendar.notification.calendar_notification.notification.NotificationHelper

class RefreshService : JobService() {
  override fun onStartJob(params: JobParameters?): Boolean {
    NotificationHelper.showNotification(applicationContext)
    return false
  }

  override fun onStopJob(params: JobParameters?): Boolean {
    return false
  }
}
