/*
 * Pins down rules the app keeps: the integer code each settings enum is stored as and the fallback
 * for unknown codes, the prefs keys and defaults of State, the Julian days an event covers, the
 * indicator layout per setting, the small icon per icon style and the end of a trial. The icon and
 * trial tests start the app, drive it through the Dart channel and read the posted notification.
 */
package com.valvidex.calendar.notification.calendar_notification

import android.content.Context
import android.view.View
import com.valvidex.calendar.notification.calendar_notification.calendar.TimelyEvent
import com.valvidex.calendar.notification.calendar_notification.notification.IndicatorHelper
import com.valvidex.calendar.notification.calendar_notification.state.Enums
import com.valvidex.calendar.notification.calendar_notification.state.IconStyle
import com.valvidex.calendar.notification.calendar_notification.state.IndicatorShape
import com.valvidex.calendar.notification.calendar_notification.state.IndicatorStyle
import com.valvidex.calendar.notification.calendar_notification.state.IndicatorTheme
import com.valvidex.calendar.notification.calendar_notification.state.NotificationType
import com.valvidex.calendar.notification.calendar_notification.state.State
import com.valvidex.calendar.notification.calendar_notification.state.TrialStatus
import com.valvidex.calendar.notification.calendar_notification.state.WeekStart
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

class RulesTest : AppTest() {
    @Test
    fun mappersKeepTheStoredCodesAndTheirFallbacks() {
        // NotificationType codes in declaration order are 0, 2, 3, 4, 5; no type maps to 1, yet
        // mapTo(1) reads it as MONTH.
        assertEquals(listOf(0, 2, 3, 4, 5), NotificationType.values().map { Enums.NotificationTypeMapper.mapFrom(it) })
        assertEquals(NotificationType.MONTH, Enums.NotificationTypeMapper.mapTo(1))
        // The second and third IconStyle values swap codes, as TrialStatus does below, so the
        // stored order is not the declaration order.
        assertEquals(listOf(0, 2, 1, 3, 4), IconStyle.values().map { Enums.IconStyleMapper.mapFrom(it) })
        assertEquals(listOf(0, 1, 2), WeekStart.values().map { Enums.WeekStartMapper.mapFrom(it) })
        // Unknown codes fall back: -1 to SUNDAY, 7 to SQUARE, 20 (one past the last theme code) to
        // NONE and -5 to ACTIVE.
        assertEquals(WeekStart.SUNDAY, Enums.WeekStartMapper.mapTo(-1))
        assertEquals(listOf(1, 0), IndicatorStyle.values().map { Enums.IndicatorStyleMapper.mapFrom(it) })
        assertEquals(IndicatorShape.SQUARE, Enums.IndicatorShapeMapper.mapTo(7))
        assertEquals((0..19).toList(), IndicatorTheme.values().map { Enums.IndicatorThemeMapper.mapFrom(it) })
        assertEquals(IndicatorTheme.NONE, Enums.IndicatorThemeMapper.mapTo(20))
        assertEquals(listOf(0, 2, 1), TrialStatus.values().map { Enums.TrialStatusMapper.mapFrom(it) })
        assertEquals(TrialStatus.ACTIVE, Enums.TrialStatusMapper.mapTo(-5))
        for (type in NotificationType.values()) {
            assertEquals(type, Enums.NotificationTypeMapper.mapTo(Enums.NotificationTypeMapper.mapFrom(type)))
        }
    }

    @Test
    fun stateKeepsItsSettingsUnderTheirKeysInThePrefsFile() {
        val state = State(context)
        // Defaults before anything is written: importance 4, notification type 5, past events
        // hidden, week numbers off and monthMonth -1.
        assertEquals(listOf(4, 5, true, false, -1), listOf(state.importance, state.notificationType, state.hidePastEvents, state.showWeekNumbers, state.monthMonth))
        state.isPremium = true
        state.getTrialStatusStartDate = 42L
        state.weekDay = 9
        val prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        // isPremium lives under kittensInMittens in the private prefs file, and a fresh State
        // reads it back.
        assertTrue(prefs.getBoolean("kittensInMittens", false))
        assertEquals(42L, prefs.getLong("TRIAL_STATUS_START_DATE", 0))
        assertTrue(State(context).isPremium)
        // Puts weekDay back to -1 from the 9 written above.
        state.resetCalendarTogglePrefs()
        assertEquals(-1, prefs.getInt("weekDay", 0))
    }

    private fun event(begin: Long, end: Long, allDay: Boolean) = TimelyEvent().apply {
        this.begin = begin; this.end = end; this.allDay = allDay
        localStartDay = DateHelper.getJulianDay(begin); localEndDay = DateHelper.getJulianDay(end)
    }

    @Test
    fun eventsFitTheDaysTheyCover() {
        val utc = GregorianCalendar(TimeZone.getTimeZone("UTC")).apply { clear(); set(2026, Calendar.MARCH, 3) }.timeInMillis
        val day = DateHelper.convertToJulianDay(utc)
        // Both helpers take the date in the value's own zone: 20:00 on 3 March in New York is
        // 01:00 UTC on 4 March, yet it gives the Julian day of 3 March.
        assertEquals(day, DateUtils.julianDay(DateTime(2026, 3, 3, 20, 0, DateTimeZone.forID("America/New_York"))).toLong())
        val oneDay = event(utc, utc + 86_400_000L, allDay = true)
        // An all-day event from midnight to the next midnight fits only its own day; the end
        // instant does not add a day.
        assertEquals(listOf(false, true, false), (day - 1..day + 1).map { oneDay.eventFits(it) })
        val threeDays = event(utc, utc + 3 * 86_400_000L, allDay = true)
        assertEquals(listOf(true, true, true, false), (day..day + 3).map { threeDays.eventFits(it) })

        // A timed event from 22:00 today to 01:00 two days on fits today through today+2;
        // AppTest's midday zone keeps 22:00 on today.
        val timed = event(at(0, 22), at(2, 1), allDay = false)
        val today = DateHelper.getJulianDayForToday()
        assertEquals(listOf(false, true, true, true, false), (today - 1..today + 3).map { timed.eventFits(it) })
    }

    @Test
    fun indicatorLayoutFollowsTypeThemeShapeAndStyle() {
        // Side-by-side picks a side_ layout, and theme NONE hides the indicator whatever the shape
        // and style.
        assertEquals(R.layout.indicator_side_teal_outlined_square, IndicatorHelper.setupCurrentDayIndicator(
            NotificationType.SIDE_BY_SIDE, IndicatorTheme.TEAL, IndicatorShape.SQUARE, IndicatorStyle.OUTLINE))
        assertEquals(R.layout.indicator_red_solid_circle, IndicatorHelper.setupCurrentDayIndicator(
            NotificationType.HYBRID, IndicatorTheme.RED, IndicatorShape.CIRCLE, IndicatorStyle.SOLID))
        assertEquals(R.layout.indicator_hidden, IndicatorHelper.setupCurrentDayIndicator(
            NotificationType.MONTH, IndicatorTheme.NONE, IndicatorShape.CIRCLE, IndicatorStyle.SOLID))
    }

    @Test
    fun smallIconFollowsTheIconStyle() {
        start()
        app.dart("setNotificationType", "type" to 0)
        val now = Calendar.getInstance()
        val weekday = listOf("sun", "mon", "tue", "wed", "thu", "fri", "sat")[now[Calendar.DAY_OF_WEEK] - 1]
        // Expected names for icon styles 0 to 4: weekday and day of month, weekday, day of month,
        // nic_0 while no events exist, and the week number.
        val expected = listOf("${weekday}_${now[Calendar.DAY_OF_MONTH]}", "nic_$weekday", "nic_${now[Calendar.DAY_OF_MONTH]}",
            "nic_0", "nic_${DateHelper.getWeekNumber(context)}")
        for ((style, name) in expected.withIndex()) {
            app.dart("setIconStyle", "iconStyle" to style)
            // No idle() runs in between, so setIconStyle has already redrawn by the time it
            // returns.
            assertEquals(name, context.resources.getResourceEntryName(posted()!!.smallIcon.resId))
        }
        val work = addedCalendar()
        for (i in 1..10) addDeviceEvent(context, work, "Event $i", at(0, 13), at(0, 14))
        app.dart("setIconStyle", "iconStyle" to 3)
        // Ten events today turn style 3 from nic_0 into nic_9_plus.
        assertEquals(R.drawable.nic_9_plus, posted()!!.smallIcon.resId)
    }

    @Test
    fun aTrialStartedOverTwoHoursAgoNoLongerUnlocksThePremiumViews() {
        start()
        app.dart("setNotificationType", "type" to 2)
        app.dart("setTrialStatus", "status" to 2)
        assertEquals(View.VISIBLE, expanded().findViewById<View>(R.id.toggle_button)!!.visibility)

        // Moving the start three hours back makes the trial lapse on the next redraw.
        State(context).getTrialStatusStartDate = System.currentTimeMillis() - 3 * 3_600_000L
        app.dart("updateNotification")
        val view = expanded()
        assertEquals(View.GONE, view.findViewById<View>(R.id.toggle_button)!!.visibility)
        // After the trial lapses, 42 date cells (six weeks of seven days) are shown and isPremium
        // is cleared in State.
        assertEquals(42, view.all(R.id.dateItem).size)
        assertFalse(State(context).isPremium)
    }
}
