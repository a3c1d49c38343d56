/*
 * Drives the refresh paths on a Robolectric runtime: the daily RefreshReceiver alarm, the
 * RefreshTimedReceiver broadcast, the calendar listener job and the two refresh services. Alarms
 * are read from the shadow AlarmManager through alarmsFor. A redraw shows in one of two ways:
 * posted() returns a different Notification object than before, or it returns any notification at
 * all after the notifications were cleared.
 */
package com.valvidex.calendar.notification.calendar_notification

import android.Manifest
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import com.valvidex.calendar.notification.calendar_notification.alarms.CalendarEventJobService
import com.valvidex.calendar.notification.calendar_notification.alarms.RefreshEventService
import com.valvidex.calendar.notification.calendar_notification.alarms.RefreshReceiver
import com.valvidex.calendar.notification.calendar_notification.alarms.RefreshService
import com.valvidex.calendar.notification.calendar_notification.alarms.RefreshTimedReceiver
import com.valvidex.calendar.notification.calendar_notification.state.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@Suppress("DEPRECATION")
class RefreshTest : AppTest() {
    /**
     * Day 1 at 00:01 local time; with AppTest's midday zone this is always tomorrow, even after
     * the alarm has fired.
     */
    private fun tomorrowAt0001() = at(1, 0, 1)

    @Test
    fun dailyAlarmRedrawsAndRearmsItself() {
        // Lets the shadow allow exact alarms; the third test shows that no daily alarm is set
        // without it.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        start()
        app.dart("setNotificationType", "type" to 0)
        assertEquals(tomorrowAt0001(), alarmsFor(RefreshReceiver::class.java).single().triggerAtTime)

        val before = posted()
        shadowOf(alarmManager).fireAlarm(alarmsFor(RefreshReceiver::class.java).single())
        idle()
        // An identity check: any newly posted Notification passes, even with unchanged content.
        assertTrue(before !== posted())
        assertEquals(tomorrowAt0001(), alarmsFor(RefreshReceiver::class.java).single().triggerAtTime)
    }

    @Test
    fun timedAlarmResetsTheShownPeriodRedrawsAndRearmsTheDailyAlarm() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        start()
        app.dart("setNotificationType", "type" to 0)
        State(context).monthMonth = 3
        // The alarm is cancelled first, so the single alarm counted at the end must have been
        // armed again by the timed receiver.
        alarmManager.cancel(alarmsFor(RefreshReceiver::class.java).single().operation!!)
        val before = posted()

        context.sendBroadcast(Intent(context, RefreshTimedReceiver::class.java))
        idle()
        // -1 is the State default for monthMonth.
        assertEquals(-1, State(context).monthMonth)
        assertTrue(before !== posted())
        assertEquals(1, alarmsFor(RefreshReceiver::class.java).size)
    }

    @Test
    fun withoutExactAlarmsNoDailyAlarmIsSet() {
        start()
        app.dart("setNotificationType", "type" to 0)
        assertEquals(emptyList<Any>(), alarmsFor(RefreshReceiver::class.java))
    }

    @Test
    fun calendarListenerJobAndDeclaredServicesRedrawWhenRun() {
        start()
        grant(Manifest.permission.READ_CALENDAR)
        assertEquals(0, app.dart("setupCalendarEventListener"))
        // Exactly one job is pending, run by CalendarEventJobService and triggered by the
        // Calendars content URI.
        val job = (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs.single()
        assertEquals(CalendarEventJobService::class.java.name, job.service.className)
        assertEquals(CalendarContract.Calendars.CONTENT_URI, job.triggerContentUris!!.single().uri)

        State(context).notificationType = 0
        for (service in listOf(CalendarEventJobService::class.java, RefreshEventService::class.java, RefreshService::class.java)) {
            // Clearing first means a non-null posted() came from this service's onStartJob, which
            // is called directly with no job parameters.
            notificationManager.cancelAll()
            Robolectric.buildService(service).create().get().onStartJob(null)
            assertNotNull(service.simpleName, posted())
        }
    }
}
