/*
 * Builds the notification's agenda view for one chosen day, read from State or defaulting to the
 * current date. It queries that day's events through CalendarProvider. When the day is today it
 * can drop finished timed events and schedule a refresh through RefreshHelper; otherwise it
 * cancels any such refresh. It then adds up to eight event rows plus a row counting the rest, or a
 * single no-events row. Each event row opens TrampolineCalendarActivity at the event's begin time,
 * and setupClickListeners finally wires the toggle, previous, next and month-label views to
 * broadcasts for TouchEventReceiver.
 */
package com.valvidex.calendar.notification.calendar_notification.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import com.valvidex.calendar.notification.calendar_notification.ColorUtils
import com.valvidex.calendar.notification.calendar_notification.DateHelper
import com.valvidex.calendar.notification.calendar_notification.R
import com.valvidex.calendar.notification.calendar_notification.TrampolineCalendarActivity
import com.valvidex.calendar.notification.calendar_notification.alarms.RefreshHelper
import com.valvidex.calendar.notification.calendar_notification.calendar.CalendarProvider
import com.valvidex.calendar.notification.calendar_notification.calendar.TimelyEvent
import com.valvidex.calendar.notification.calendar_notification.receivers.TouchEventReceiver
import com.valvidex.calendar.notification.calendar_notification.state.Enums
import com.valvidex.calendar.notification.calendar_notification.state.State
import java.time.Instant
import java.util.GregorianCalendar

object AgendaNotification {


    fun setupRemoteViews(context: Context): RemoteViews {
        val rv = RemoteViews(context.packageName, R.layout.cal_container)
        rv.setImageViewResource(R.id.toggle_button, R.drawable.ic_calendar)
        val agendaIndicatorShape = Enums.IndicatorShapeMapper.mapTo(State(context).indicatorShape)
        val calendar = GregorianCalendar()

        // State stores -1 for an unset date part. Each such part falls back to the current day,
        // month or year, so with nothing saved the agenda shows today.
        var savedDay = State(context).agendaDay
        if (savedDay == -1) savedDay = calendar[GregorianCalendar.DAY_OF_MONTH]

        var savedMonth = State(context).agendaMonth
        if (savedMonth == -1) savedMonth = calendar[GregorianCalendar.MONTH]

        var savedYear = State(context).agendaYear
        if (savedYear == -1) savedYear = calendar[GregorianCalendar.YEAR]
        // The saved parts overwrite the date of a calendar that still holds the current time of
        // day, before the result goes through adjustToStartOfDay. The month is Calendar's
        // zero-based value, matching the default taken from calendar[MONTH].
        calendar[GregorianCalendar.DAY_OF_MONTH] = savedDay
        calendar[GregorianCalendar.MONTH] = savedMonth
        calendar[GregorianCalendar.YEAR] = savedYear
        val today = GregorianCalendar()


        // Uses the effective parts, so any defaulted part always matches today. Only a today view
        // can hide past events.
        val isToday =
            today[GregorianCalendar.DAY_OF_MONTH] == savedDay && today[GregorianCalendar.MONTH] == savedMonth && today[GregorianCalendar.YEAR] == savedYear

        val newTime: Long = DateHelper.adjustToStartOfDay(calendar.timeInMillis)
        rv.setTextViewText(
            R.id.month_label, DateFormat.format("MMMM dd", newTime)
        )
        var events: List<TimelyEvent> = CalendarProvider(context).queryEventsForDay(newTime)
        // Recorded as an action, so the container is emptied before the rows added below are
        // applied.
        rv.removeAllViews(R.id.calendar)
        val hidePastEvent = isToday && State(context).hidePastEvents

        if (hidePastEvent) {
            // Keeps every all-day event, and keeps timed events whose end is not yet past; an
            // event ending at this exact millisecond still shows.
            events = events.filter {
                it.allDay || it.end >= Instant.now().toEpochMilli()
            }
        }

        // Refresh when the next timed event ends so it drops out of the list
        if (hidePastEvent) {
            // Picks the earliest end among the remaining timed events. With none left, no refresh
            // is scheduled; when past events are not hidden, any pending timed refresh is
            // cancelled instead.
            events.filter { !it.allDay }.minByOrNull { it.end }?.let {
                Log.d("abcde", "Scheduled refresh for next event: ${it.title}")
                RefreshHelper.scheduleTimedRefresh(context, it)
            }
        } else {
            RefreshHelper.cancelTimedEvent(context)
        }
        // This is the day number of the current date, not of the displayed day, so rows are bolded
        // by whether the event covers today even when another day is shown.
        val julianDay = DateHelper.getJulianDayForToday()
        val boldTodayEvent = State(context).boldTodayEvents
        val numEventsToDisplay = 8
        if (events.isNotEmpty()) {
            val numEventsToFetch = minOf(
                numEventsToDisplay,
                events.size
            )
            // At most numEventsToDisplay rows are built: 11 events give 8 rows here and a more row
            // below reporting 3.
            for (eventIndex in 0 until numEventsToFetch) {

                val event = events[eventIndex]

                val isSingleDayEventToday = event.eventFits(julianDay)

                // The alternative row layout is used only when the event covers today and the
                // boldTodayEvents setting is on.
                val template =
                    if (isSingleDayEventToday && boldTodayEvent) R.layout.agenda_row_event_alt_today else R.layout.agenda_row_event
                val rowLayout = RemoteViews(context.packageName, template)
                if (TextUtils.isEmpty(event.title)) {
                    rowLayout.setTextViewText(
                        android.R.id.text1,
                        context.getString(R.string.agenda_no_title)
                    )
                } else {
                    rowLayout.setTextViewText(android.R.id.text1, event.title)
                }

                val time = DateHelper.parseTime(context, event, true)
                Log.d("abcde", "Event Time: $time")
                rowLayout.setTextViewText(
                    android.R.id.text2,
                    time
                )
                rowLayout.setImageViewBitmap(
                    R.id.eventIndicator,
                    ColorUtils(context).createEventIndicator(
                        event.calendarColor,
                        agendaIndicatorShape
                    )
                )
                val intent = Intent(context, TrampolineCalendarActivity::class.java)
                intent.putExtra("time", event.begin)
                // The row index serves as the request code, so each row gets its own
                // PendingIntent. Intents that differ only in their time extra would otherwise
                // resolve to one shared PendingIntent.
                rowLayout.setOnClickPendingIntent(
                    R.id.eventContainer, PendingIntent.getActivity(
                        context,
                        eventIndex,
                        intent, NotificationHelper.flag
                    )
                )
                rv.addView(R.id.calendar, rowLayout)
            }
            if (events.size > numEventsToDisplay) {
                val rowLayout =
                    RemoteViews(context.packageName, R.layout.agenda_row_more_events)
                val numMore = events.size - numEventsToDisplay
                // Exactly one remaining event selects the singular string. String.format inserts
                // the count, and if formatting throws, the string is shown unformatted.
                val linkText = if (numMore == 1)
                    context.getString(R.string.agenda_more_event)
                else context.getString(R.string.agenda_more_events)
                try {
                    rowLayout.setTextViewText(
                        android.R.id.text1,
                        String.format(linkText, numMore)
                    )
                } catch (e: Exception) {
                    rowLayout.setTextViewText(android.R.id.text1, linkText)
                }
                val intent = Intent(context, TouchEventReceiver::class.java)
                intent.action = "com.valvidex.calendar.AGENDA_MORE"
                rowLayout.setOnClickPendingIntent(
                    R.id.eventContainerMore, PendingIntent.getBroadcast(
                        context,
                        7160,
                        intent, NotificationHelper.flag
                    )
                )
                rv.addView(R.id.calendar, rowLayout)
            }
        } else {
            // Reached when the query returned nothing or the past-event filter removed every
            // event.
            val rowLayout =
                RemoteViews(context.packageName, R.layout.agenda_row_no_events_today)
            rv.addView(R.id.calendar, rowLayout)
        }
        setupClickListeners(context, rv)
        return rv
    }

    /**
     * Each control gets its own request code and action, and TouchEventReceiver decides what
     * toggle, previous, next and reset do. The three buttons are made visible here, while the
     * month label keeps the visibility set in its layout.
     */
    private fun setupClickListeners(context: Context, rv: RemoteViews) {
        rv.setViewVisibility(R.id.toggle_button, View.VISIBLE)
        rv.setOnClickPendingIntent(
            R.id.toggle_button,
            PendingIntent.getBroadcast(
                context, 7123,
                Intent(context, TouchEventReceiver::class.java)
                    .setAction("com.valvidex.calendar.TOGGLE"), NotificationHelper.flag
            )
        )

        rv.setViewVisibility(R.id.prev_month_button, View.VISIBLE)
        rv.setOnClickPendingIntent(
            R.id.prev_month_button,
            PendingIntent.getBroadcast(
                context, 7124,
                Intent(context, TouchEventReceiver::class.java)
                    .setAction("com.valvidex.calendar.ACTION_PREV"), NotificationHelper.flag
            )
        )

        rv.setViewVisibility(R.id.next_month_button, View.VISIBLE)
        rv.setOnClickPendingIntent(
            R.id.next_month_button,
            PendingIntent.getBroadcast(
                context, 7125,
                Intent(context, TouchEventReceiver::class.java)
                    .setAction("com.valvidex.calendar.ACTION_NEXT"), NotificationHelper.flag
            )
        )

        rv.setOnClickPendingIntent(
            R.id.month_label,
            PendingIntent.getBroadcast(
                context, 7126,
                Intent(context, TouchEventReceiver::class.java)
                    .setAction("com.valvidex.calendar.ACTION_RESET"), NotificationHelper.flag
            )
        )
    }
}
