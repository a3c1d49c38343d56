/*
 * Checks TouchEventReceiver's controls and broadcasts, and the trampoline that opens the system
 * calendar. Each test starts a premium app in notification type 0. tap sends a control's broadcast
 * and idles the main looper, so the receiver has redrawn before label or expanded reads the
 * notification's expanded view.
 */
package com.valvidex.calendar.notification.calendar_notification

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.text.format.DateFormat
import android.widget.TextView
import com.valvidex.calendar.notification.calendar_notification.receivers.TouchEventReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

class TouchEventReceiverTest : AppTest() {
    @Before
    fun premiumApp() {
        start()
        app.dart("setIsPremium", "isPremium" to true)
        app.dart("setNotificationType", "type" to 0)
    }

    /** What a control's PendingIntent sends. */
    private fun tap(action: String, time: Long? = null) {
        val intent = Intent(context, TouchEventReceiver::class.java).setAction(action)
        // Only side_calendar below passes a time.
        if (time != null) intent.putExtra("time", time)
        context.sendBroadcast(intent)
        idle()
    }

    private fun label() = expanded().findViewById<TextView>(R.id.month_label)!!.text.toString()

    /**
     * Month name and year of the current month, moved by add months.
     */
    private fun month(add: Int) = DateFormat.format("MMMM yyyy", Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, add)
    }).toString()

    /**
     * Every opening goes through TrampolineCalendarActivity; returns its time extra, or -1 when it
     * is missing.
     */
    private fun openedAt(): Long {
        val started = shadowOf(context as Application).nextStartedActivity
        assertEquals(TrampolineCalendarActivity::class.java.name, started.component!!.className)
        return started.getLongExtra("time", -1)
    }

    @Test
    fun toggleCyclesTheViewTypes() {
        // From type 0, each toggle steps to 2, 3, 4 and then back to 0.
        for (type in listOf(2, 3, 4, 0)) {
            tap(TouchEventReceiver.toggle)
            assertEquals(type, app.dart("getNotificationType"))
        }
    }

    @Test
    fun previousNextAndResetMoveTheMonth() {
        tap(TouchEventReceiver.next)
        assertEquals(month(1), label())
        // Two taps back from next month land on last month, so each tap moves one month.
        tap(TouchEventReceiver.prev)
        tap(TouchEventReceiver.prev)
        assertEquals(month(-1), label())
        tap(TouchEventReceiver.reset)
        assertEquals(month(0), label())
    }

    @Test
    fun previousAndNextMoveTheAgendaByADayAndTheWeekByAWeek() {
        app.dart("setNotificationType", "type" to 2)
        tap(TouchEventReceiver.next)
        // Type 2 labels the month and day and moves one day per tap.
        assertEquals(DateFormat.format("MMMM dd", at(1, 12)).toString(), label())
        tap(TouchEventReceiver.prev)
        tap(TouchEventReceiver.prev)
        assertEquals(DateFormat.format("MMMM dd", at(-1, 12)).toString(), label())

        app.dart("setNotificationType", "type" to 3)
        // Type 3 cells are read as their day-of-month texts: next then prev restores the week, and
        // one more prev shows the day seven days back.
        val cells = { expanded().all(R.id.dateItem).map { it.texts().single() } }
        val week = cells()
        tap(TouchEventReceiver.next)
        tap(TouchEventReceiver.prev)
        assertEquals(week, cells())
        tap(TouchEventReceiver.prev)
        val sevenDaysBefore = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -7) }[Calendar.DAY_OF_MONTH]
        assertTrue(cells().contains(sevenDaysBefore.toString()))
    }

    @Test
    fun sideCalendarCellAndMoreOpenTheCalendarAtMidnight() {
        // Tapped with 15:30 on day 3, the cell opens the calendar at 00:00 of that day.
        tap(TouchEventReceiver.side_calendar, at(3, 15, 30))
        assertEquals(at(3, 0), openedAt())

        app.dart("setNotificationType", "type" to 2)
        tap(TouchEventReceiver.next)
        // agenda_more gets no time and opens midnight of the shown day, which is tomorrow after
        // one next.
        tap(TouchEventReceiver.agenda_more)
        assertEquals(at(1, 0), openedAt())
    }

    @Test
    fun dateTimeZoneAndAlarmBroadcastsRedraw() {
        for (action in listOf(Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED, TouchEventReceiver.alarmTriggered)) {
            // Clearing first ties each non-null posted() to that one broadcast, which is addressed
            // to the app's package.
            notificationManager.cancelAll()
            context.sendBroadcast(Intent(action).setPackage(context.packageName))
            idle()
            assertNotNull(action, posted())
        }
    }

    @Test
    fun trampolineOpensTheSystemCalendarAtTheTime() {
        val intent = Intent(context, TrampolineCalendarActivity::class.java).putExtra("time", 1234L)
        val trampoline = Robolectric.buildActivity(TrampolineCalendarActivity::class.java, intent).setup().get()
        val opened = shadowOf(trampoline).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("content://com.android.calendar/time/1234"), opened.data)
        assertTrue(trampoline.isFinishing)

        // Without a time extra, nothing is started.
        val bare = Robolectric.buildActivity(TrampolineCalendarActivity::class.java).setup().get()
        assertNull(shadowOf(bare).nextStartedActivity)
    }
}
