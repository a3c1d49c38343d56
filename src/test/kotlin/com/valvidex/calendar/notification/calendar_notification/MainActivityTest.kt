package com.valvidex.calendar.notification.calendar_notification

import android.Manifest
import android.app.job.JobScheduler
import android.content.Context
import com.valvidex.calendar.notification.calendar_notification.alarms.CalendarEventJobService
import com.valvidex.calendar.notification.calendar_notification.state.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class MainActivityTest : AppTest() {
    @Test
    fun startRegistersThePluginSchedulesTheJobAndShowsTheNotification() {
        grant(Manifest.permission.READ_CALENDAR)
        State(context).notificationType = 0
        start()

        assertEquals(0, app.dart("getNotificationType"))
        val jobs = (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs
        assertEquals(CalendarEventJobService::class.java.name, jobs.single().service.className)
        assertNotNull(posted())
    }

    @Test
    fun startWithoutTypeOrPermissionShowsNothingAndSchedulesNoJob() {
        start()
        assertEquals(5, app.dart("getNotificationType"))
        assertEquals(0, (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs.size)
        assertNull(posted())
    }
}
