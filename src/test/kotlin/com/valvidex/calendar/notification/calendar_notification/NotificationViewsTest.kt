package com.valvidex.calendar.notification.calendar_notification

import android.app.Application
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.valvidex.calendar.notification.calendar_notification.alarms.RefreshTimedReceiver
import com.valvidex.calendar.notification.calendar_notification.notification.MonthNotification
import com.valvidex.calendar.notification.calendar_notification.state.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.text.DateFormatSymbols
import java.util.Calendar

class NotificationViewsTest : AppTest() {
    private var work = 0L

    @Before
    fun appWithCalendar() {
        start()
        work = addedCalendar()
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    private fun show(type: Int): View {
        if (type != 0) app.dart("setIsPremium", "isPremium" to true)
        app.dart("setNotificationType", "type" to type)
        return expanded()
    }

    private fun View.rowTitles(container: Int = R.id.calendar) =
        findViewById<ViewGroup>(container)!!.all(R.id.eventContainer).map { it.texts().first() }

    private fun View.moreText(container: Int = R.id.calendar) =
        findViewById<ViewGroup>(container)!!.all(R.id.eventContainerMore).map { it.texts().single() }

    private fun ViewGroup.today() = all(R.id.dateItem).single {
        it.findViewById<TextView>(android.R.id.text1)!!.background != null ||
            it.findViewById<View>(R.id.todayBackground)?.visibility == View.VISIBLE
    }

    private fun dots(cells: List<View>) = cells.filter { it.findViewById<View>(R.id.eventIndicatorCenter)!!.visibility == View.VISIBLE }

    @Test
    fun monthViewShowsSixWeeksFromTheWeekStartWithTodayAndEventDots() {
        addDeviceEvent(context, work, "Standup", at(0, 9), at(0, 10))
        app.dart("setWeekStart", "value" to 1)
        val calendar = show(0).findViewById<ViewGroup>(R.id.calendar)!!

        assertEquals(7, calendar.childCount)
        assertEquals(DateFormatSymbols.getInstance().shortWeekdays[Calendar.MONDAY], calendar.getChildAt(0).texts().first())
        val cells = calendar.all(R.id.dateItem)
        assertEquals(42, cells.size)
        val firstShown = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            while (get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) add(Calendar.DAY_OF_MONTH, -1)
        }
        assertEquals(firstShown[Calendar.DAY_OF_MONTH].toString(), cells.first().texts().single())
        val today = calendar.today()
        assertEquals(Calendar.getInstance()[Calendar.DAY_OF_MONTH].toString(), today.texts().single())
        assertEquals(listOf(today), dots(cells))
        assertEquals(View.GONE, expanded().findViewById<View>(R.id.toggle_button)!!.visibility)

        today.performClick()
        idle()
        val started = shadowOf(context as Application).nextStartedActivity
        assertEquals(TrampolineCalendarActivity::class.java.name, started.component!!.className)
        assertEquals(DateHelper.getJulianDayForToday(), DateHelper.getJulianDay(started.getLongExtra("time", 0)))

        State(context).apply { weekDay = 2; weekMonth = Calendar.MARCH; weekYear = 2027 }
        val week = MonthNotification.setupRemoteViews(context, 1, true).apply(context, FrameLayout(context)).all(R.id.dateItem)
        assertEquals(listOf("1", "7"), listOf(week.first().texts().single(), week.last().texts().single()))
        assertTrue(week.none { it.findViewById<TextView>(android.R.id.text1)!!.currentTextColor == context.getColor(R.color.text_dimmed) })
    }

    @Test
    fun declinedEventsAreHiddenUnlessTheSettingIsOff() {
        addDeviceEvent(context, work, "Declined", at(0, 15), at(0, 16), attendeeStatus = 2)
        assertEquals(emptyList<View>(), dots(show(0).all(R.id.dateItem)))
        app.dart("setHideDeclinedEvents", "value" to false)
        assertEquals(1, dots(expanded().all(R.id.dateItem)).size)
    }

    @Test
    fun agendaShowsTheDaysEventsHidesPastBoldsTodayAndRefreshesAtTheNextEnd() {
        addDeviceEvent(context, work, "Early", at(0, 0, 5), at(0, 0, 10))
        addDeviceEvent(context, work, "Retro", at(0, 17), at(0, 18))
        addDeviceEvent(context, work, "Review", at(0, 15), at(0, 16))
        addDeviceEvent(context, work, "Tomorrow", at(1, 9), at(1, 10))
        val view = show(2)

        assertEquals(listOf("Review", "Retro"), view.rowTitles())
        val title = view.all(R.id.eventContainer).first().findViewById<TextView>(android.R.id.text1)!!
        assertEquals(Typeface.BOLD, title.typeface.style and Typeface.BOLD)
        @Suppress("DEPRECATION")
        assertEquals(at(0, 16), alarmsFor(RefreshTimedReceiver::class.java).single().triggerAtTime)

        app.dart("setHidePastEvents", "value" to false)
        assertEquals(listOf("Early", "Review", "Retro"), expanded().rowTitles())
        assertEquals(emptyList<Any>(), alarmsFor(RefreshTimedReceiver::class.java))
    }

    @Test
    fun agendaShowsEightRowsThenTheCountOfTheRest() {
        assertEquals(listOf("No events today"), show(2).findViewById<ViewGroup>(R.id.calendar)!!.all(View.NO_ID)
            .mapNotNull { (it as? TextView)?.text?.toString() })
        for (i in 1..9) addDeviceEvent(context, work, "Event $i", at(0, 13, i), at(0, 14, i))
        app.dart("updateNotification")
        assertEquals(8, expanded().rowTitles().size)
        assertEquals(listOf("1 more event"), expanded().moreText())
        addDeviceEvent(context, work, "Event 10", at(0, 13, 10), at(0, 14, 10))
        app.dart("updateNotification")
        assertEquals(listOf("2 more events"), expanded().moreText())
    }

    @Test
    fun hybridShowsOneWeekRowAndThatWeeksAgenda() {
        addDeviceEvent(context, work, "Review", at(0, 15), at(0, 16))
        val nextWeek = 8 - Calendar.getInstance()[Calendar.DAY_OF_WEEK]
        addDeviceEvent(context, work, "Next week", at(nextWeek, 9), at(nextWeek, 10))
        val calendar = show(3).findViewById<ViewGroup>(R.id.calendar)!!

        assertEquals(7, calendar.all(R.id.dateItem).size)
        assertEquals(listOf(calendar.today()), dots(calendar.all(R.id.dateItem)))
        assertEquals(listOf("Review"), expanded().rowTitles())

        app.dart("setShowWeekAgendaEvents", "value" to false)
        assertEquals(emptyList<String>(), expanded().rowTitles())

        State(context).apply { weekDay = 28; weekMonth = Calendar.JANUARY; weekYear = 2026 }
        app.dart("updateNotification")
        val week = expanded()
        assertEquals((25..31).map { it.toString() }, week.all(R.id.dateItem).map { it.texts().single() })
        assertEquals("January 2026", week.findViewById<TextView>(R.id.month_label)!!.text.toString())
    }

    @Test
    fun sideBySideShowsTheMonthAndUpToThreeUpcomingEvents() {
        for (hour in 14..17) addDeviceEvent(context, work, "At $hour", at(0, hour), at(0, hour, 30))
        val view = show(4)
        val calendar = view.findViewById<ViewGroup>(R.id.calendar)!!

        assertEquals(42, calendar.all(R.id.dateItem).size)
        assertEquals(Calendar.getInstance()[Calendar.DAY_OF_MONTH].toString(), calendar.today().texts().single())
        assertEquals(listOf("At 14", "At 15", "At 16"), view.rowTitles(R.id.agenda))
        assertEquals(listOf("1 more event"), view.moreText(R.id.agenda))
    }
}
