/*
 * Registers and cancels one JobScheduler job that starts RefreshEventService when content under
 * the calendars URI or its descendants changes. Both methods find the job by the same fixed id.
 */
package com.valvidex.calendar.notification.calendar_notification.alarms

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.provider.CalendarContract

object RefreshEventHelper {
  private const val jobId = 13

  /**
   * Creates a [JobScheduler] job that is expected to monitor changes in the user's calendars
   */
  fun createRefreshJob(context: Context) {
    val jobScheduler: JobScheduler =
      context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    // Schedules only when no job with this id is pending, so repeated calls keep the existing job
    // instead of replacing it.
    if (jobScheduler.getPendingJob(jobId) == null) {
      val builder =
        JobInfo.Builder(
          jobId,
          ComponentName(context.packageName, RefreshEventService::class.java.name),
        )
      builder.addTriggerContentUri(
        JobInfo.TriggerContentUri(
          CalendarContract.Calendars.CONTENT_URI,
          JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS,
        )
      )
      jobScheduler.schedule(builder.build())
    }
  }

  fun cancelRefreshJob(context: Context) {
    val jobScheduler: JobScheduler =
      context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    jobScheduler.cancel(jobId)
  }


}
