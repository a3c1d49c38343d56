/*
 * Watches the calendar provider's calendars content and refreshes the app's notification when it
 * changes. scheduleJob registers a content-trigger job only when READ_CALENDAR is granted, and it
 * logs instead of throwing if setup fails. When the scheduler runs the job, onStartJob shows the
 * notification through NotificationHelper and finishes at once.
 */
package com.valvidex.calendar.notification.calendar_notification.alarms

import android.Manifest
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import android.util.Log
import androidx.core.content.ContextCompat
import com.valvidex.calendar.notification.calendar_notification.notification.NotificationHelper

class CalendarEventJobService : JobService() {

    companion object {
        fun scheduleJob(context: Context) {

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                try {
                    val componentName = ComponentName(context, CalendarEventJobService::class.java)

                    // Job id 0 is fixed, so scheduling again replaces any pending job with that id
                    // rather than adding a second one.
                    val builder = JobInfo.Builder(0, componentName)
                    val triggerUri = CalendarContract.Calendars.CONTENT_URI
                    // With the descendants flag, a change to any URI beneath the calendars content
                    // URI also triggers the job.
                    builder.addTriggerContentUri(JobInfo.TriggerContentUri(triggerUri, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))

                    val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                    jobScheduler.schedule(builder.build())
                    Log.d("abcde", "CalendarEventJobService job scheduled")
                } catch (e: Exception) {
                    Log.e("abcde", "Error setting up CalendarEventJobService")
                }
            } else {
                Log.d("abcde", "CalendarEventJobService does not have permission to schedule job.")
            }
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        NotificationHelper.showNotification(applicationContext)
        Log.d("abcde", "CalendarEventJobService onStartJob() called")
        // False tells the scheduler the work is already done, so no jobFinished call follows.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        Log.d("abcde", "CalendarEventJobService onStopJob() called")
        return false
    }
}
