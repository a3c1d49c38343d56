/*
 * Builds the RemoteViews for a notification that shows a month grid next to a short agenda list.
 * setupRemoteViews inflates the container, maps the indicator shape from State once, then fills
 * the calendar side, the agenda side and finally the header buttons. The calendar side reads the
 * shown month and year from State, with -1 meaning the current one, and lays out day cells in rows
 * of seven, each with an event dot and its own broadcast. The agenda side queries events, filters
 * past ones, and shows at most three rows plus a count row. Every setting is read through a fresh
 * State(context); the object keeps no state of its own.
 */
package com.valvidex.calendar.notification.calendar_notification.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import com.valvidex.calendar.notification.calendar_notification.ColorUtils
import com.valvidex.calendar.notification.calendar_notification.DateHelper
import com.valvidex.calendar.notification.calendar_notification.R
import com.valvidex.calendar.notification.calendar_notification.TrampolineCalendarActivity
import com.valvidex.calendar.notification.calendar_notification.calendar.CalendarProvider
import com.valvidex.calendar.notification.calendar_notification.calendar.TimelyEvent
import com.valvidex.calendar.notification.calendar_notification.receivers.TouchEventReceiver
import com.valvidex.calendar.notification.calendar_notification.state.Enums
import com.valvidex.calendar.notification.calendar_notification.state.IndicatorShape
import com.valvidex.calendar.notification.calendar_notification.state.IndicatorStyle
import com.valvidex.calendar.notification.calendar_notification.state.IndicatorTheme
import com.valvidex.calendar.notification.calendar_notification.state.NotificationType
import com.valvidex.calendar.notification.calendar_notification.state.State
import com.valvidex.calendar.notification.calendar_notification.state.WeekStart
import java.text.DateFormatSymbols
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.math.min

object SideBySideNotification {
    /**
     * Fills both halves and the header buttons into one container view; the caller gets back a
     * fully wired view ready to post.
     */
    fun setupRemoteViews(context: Context): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.side_container)

        views.setImageViewResource(R.id.toggle_button, R.drawable.ic_calendar)

        // The shape is mapped once and shared, so the today marker in the grid and the agenda dots
        // use the same indicator shape.
        val indicatorShape = Enums.IndicatorShapeMapper.mapTo(State(context).indicatorShape)

        setupCalendarSide(views, context, indicatorShape)
        setupAgendaSide(views, context, indicatorShape)
        setupClickListeners(context, views)

        return views
    }

    /**
     * Returns the working Calendar, which by the end has moved one day past the last cell drawn.
     */
    private fun setupCalendarSide(
        rv: RemoteViews,
        context: Context,
        indicatorShape: IndicatorShape
    ): Calendar {
        val cal = GregorianCalendar()
        cal.timeInMillis = Calendar.getInstance().timeInMillis

        // set first day of week from settings
        val weekStart: WeekStart = Enums.WeekStartMapper.mapTo(State(context).weekStart)
        // Sets the week start on the Calendar so its week fields follow the user's setting, not
        // the locale default.
        cal.firstDayOfWeek = DateHelper.weekStartAsCalendarInt(weekStart)

        // initialize month and year
        val month = if (State(context).sideMonthMonth == -1) {
            cal.get(Calendar.MONTH)
        } else {
            State(context).sideMonthMonth
        }
        val year = if (State(context).sideMonthYear == -1) {
            cal.get(Calendar.YEAR)
        } else {
            State(context).sideMonthYear
        }

        // Set calendar to targeted month and year
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.YEAR, year)

        // Get today as julian day
        val julianDay = DateHelper.getJulianDayForToday()

        // Get current date
        val today = Calendar.getInstance()

        // Check if we are on current month
        if (today.get(Calendar.MONTH) == month &&
            today.get(Calendar.YEAR) == year
        ) {
            // In the current month the label shows today's month name and day number; any other
            // month shows the month name and year of the stored month.
            rv.setTextViewText(
                R.id.month_label,
                DateFormat.format("MMMM d", today)
            )
        } else {
            rv.setTextViewText(
                R.id.month_label,
                DateFormat.format("MMMM yyyy", cal)
            )
        }

        // Get timestamp for first shown day
        val startingDay = DateHelper.getStartingDay(cal, weekStart)
        // The Calendar now points at the first cell, which may fall in the previous month; from
        // here it advances one day per cell in step with the julian day counter y.
        cal.timeInMillis = startingDay

        // Get all dates that should be loaded on the calendar
        val monthLocalDate = DateHelper.getStartAndEndLocalDates(cal.timeInMillis, 6)

        // julian day range of the shown dates
        val monthRangeOfJulianDays = DateHelper.getStartAndEndLocalJulianDays(monthLocalDate)

        // Clears earlier children, since RemoteViews.addView appends and a rebuild would otherwise
        // stack a second grid under the first.
        rv.removeAllViews(R.id.calendar)
        // Header row
        val rowHeader: RemoteViews =
            RemoteViews(context.packageName, R.layout.cal_row_header)
        // shortWeekdays is indexed by the Calendar day constants, so the values from daysArray are
        // used directly as indices into it.
        val weekDaysShort = DateFormatSymbols.getInstance().shortWeekdays
        for (i in DateHelper.daysArray(weekStart)) {
            val headerItem: RemoteViews = RemoteViews(
                context.packageName,
                R.layout.cal_cell_header
            )
            // first letter of the short weekday name
            val dayInitial =
                weekDaysShort[i].toCharArray().first().toString().uppercase(Locale.ROOT)
            headerItem.setTextViewText(android.R.id.text1, dayInitial)
            rowHeader.addView(R.id.row_container, headerItem)
        }
        rv.addView(R.id.calendar, rowHeader)

        // Body
        val events: List<TimelyEvent> = CalendarProvider(context).queryEvents(
            cal.timeInMillis, 6
        )
        val indicatorTheme: IndicatorTheme =
            Enums.IndicatorThemeMapper.mapTo(State(context).indicatorTheme)

        val indicatorStyle: IndicatorStyle = Enums.IndicatorStyleMapper.mapTo(
            State(context).indicatorStyle
        )

        // i counts every cell for request codes, row counts cells in the current week from 0 to 7,
        // and y walks the julian days.
        var i = 0
        var weekRow: RemoteViews? = null
        var row = 0
        var y = monthRangeOfJulianDays.first
        val endDay = monthRangeOfJulianDays.second
        // The range is half-open, so the number of cells drawn is second minus first.
        while (y < endDay) {
            // A new week row starts whenever the previous one was flushed at seven cells,
            // including on the first pass.
            if (row == 0) {
                weekRow = RemoteViews(context.packageName, R.layout.cal_row_week)
            }
            row++

            val isToday = y == julianDay
            // Compares the moving Calendar's month with the target month, so leading and trailing
            // days from neighbouring months get the dimmed layout.
            val isMonthSame = cal.get(Calendar.MONTH) == month
            val layout = if (isToday) {
                // Today's cell layout depends on theme, shape and style together; other cells
                // choose between two fixed layouts.
                IndicatorHelper.setupCurrentDayIndicator(
                    NotificationType.SIDE_BY_SIDE,
                    indicatorTheme,
                    indicatorShape,
                    indicatorStyle
                )
            } else {
                if (isMonthSame) R.layout.side_cell_day_in_month
                else R.layout.side_cell_day_not_in_month
            }

            val dateItem = RemoteViews(context.packageName, layout)

            if (isToday) {
                dateItem.setViewVisibility(R.id.todayBackground, View.VISIBLE)
            }
            dateItem.setTextViewText(android.R.id.text1, cal[Calendar.DAY_OF_MONTH].toString())
            dateItem.setTextViewTextSize(android.R.id.text1, TypedValue.COMPLEX_UNIT_SP, 11f)
            // The dot is hidden by default and shown only when at least one event covers julian
            // day y; anyMatch stops at the first match.
            dateItem.setViewVisibility(R.id.eventIndicatorCenter, View.INVISIBLE)

            if (events.stream().anyMatch { e: TimelyEvent -> e.eventFits(y) }) {
                dateItem.setViewVisibility(R.id.eventIndicatorCenter, View.VISIBLE)
            } else {
                dateItem.setViewVisibility(R.id.eventIndicatorCenter, View.INVISIBLE)
            }

            // PendingIntent equality ignores extras, so a separate request code per cell keeps
            // each cell's time extra distinct; the tenth cell, for example, uses 2309.
            val requestCodeCalendarCell: Int = 2300 + i

            val intentList: Intent = Intent(context, TouchEventReceiver::class.java)
            // Carries the millisecond time of this cell's day, taken before the Calendar moves on
            // to the next day.
            intentList.putExtra("time", cal.timeInMillis)
            intentList.setAction("com.valvidex.calendar.SIDE_CALENDAR")
            val pendingListIntent: PendingIntent = PendingIntent.getBroadcast(
                context,
                requestCodeCalendarCell,
                intentList,
                NotificationHelper.flag
            )
            dateItem.setOnClickPendingIntent(R.id.dateItem, pendingListIntent)

            // weekRow is not null here because row was 0 on the first pass, which created it.
            weekRow!!.addView(R.id.row_container, dateItem)
            cal.add(Calendar.DAY_OF_MONTH, 1)
            // After the seventh cell the full week is attached to the grid and the counter resets.
            if (row == 7) {
                rv.addView(R.id.calendar, weekRow)
                row = 0
            }
            i++
            y++
        }
        return cal
    }

    private fun setupAgendaSide(
        rv: RemoteViews,
        context: Context,
        indicatorShape: IndicatorShape
    ) {
        rv.removeAllViews(R.id.agenda)

        val showUpcoming = State(context).showUpcomingEvents
        val hidePast = State(context).hidePastEvents

        val today = GregorianCalendar()

        // Passes 6 when upcoming events are enabled and 0 otherwise.
        val agendaEvents: List<TimelyEvent> = CalendarProvider(context).queryEventsForPeriod(
            today.timeInMillis, if (showUpcoming) 6 else 0
        )

        val agendaEventsCopy: MutableList<TimelyEvent> = ArrayList()

        for (event in agendaEvents) {
            // All-day events are kept whether or not past events are hidden.
            if (event.allDay) {
                agendaEventsCopy.add(event)
                continue
            }

            // One second is taken off the end, so an event ending at 10:00 counts as ending at
            // 09:59:59 and is hidden from 10:00 on when hidePast is set.
            val eventEndUtc: Calendar = DateHelper.toUtcFromMilli(event.end).apply {
                add(Calendar.SECOND, -1) // one second before the event end
            }
            if (hidePast) {
                if (eventEndUtc.after(today)) agendaEventsCopy.add(event)
            } else {
                agendaEventsCopy.add(event)
            }
        }

        // A read-only snapshot of the filtered list; despite the name it also holds upcoming
        // events when they are enabled.
        val todayEvents = agendaEventsCopy.toList()
        val julianDay = DateHelper.getJulianDayForToday()
        val highlightTodayEvents = State(context).boldTodayEvents

        if (todayEvents.isNotEmpty()) {
            // Show the agenda only if there are any events

            val maxEventViews = 3
            var i = 0
            // The min bound keeps the loop inside the list when there are fewer than three events.
            while (i < min(maxEventViews, todayEvents.size)) {
                var eventLayout: Int = R.layout.side_agenda_row_event
                // The bold layout is used only when the event covers today's julian day and the
                // setting is on.
                if (todayEvents[i].eventFits(julianDay) && highlightTodayEvents) {
                    eventLayout = R.layout.side_agenda_row_event_today
                }

                val eventRow: RemoteViews =
                    RemoteViews(context.packageName, eventLayout)
                // TextUtils.isEmpty is true for both null and empty titles, so both get the
                // placeholder string.
                if (TextUtils.isEmpty(todayEvents[i].title)) {
                    eventRow.setTextViewText(
                        android.R.id.text1,
                        context.getString(R.string.agenda_no_title)
                    )
                } else {
                    eventRow.setTextViewText(android.R.id.text1, todayEvents[i].title)
                }
                eventRow.setTextViewText(
                    android.R.id.text2, DateHelper.parseTime(
                        context,
                        todayEvents[i]
                    )
                )
                // Draws the dot as a bitmap in the event's calendar color, using the shared
                // indicator shape.
                eventRow.setImageViewBitmap(
                    R.id.eventIndicator,
                    ColorUtils(context).createEventIndicator(
                        todayEvents[i].calendarColor,
                        indicatorShape
                    )
                )

                // set intent to open detail view
                val calendarIntent = Intent(
                    context,
                    TrampolineCalendarActivity::class.java
                )
                calendarIntent.putExtra("time", todayEvents[i].begin)
                // Request code i, from 0 to 2, gives each row its own activity PendingIntent, so
                // each keeps its own begin time.
                val calendarPendingIntent =
                    PendingIntent.getActivity(
                        context,
                        i,
                        calendarIntent,
                        NotificationHelper.flag
                    )
                eventRow.setOnClickPendingIntent(R.id.eventContainer, calendarPendingIntent)
                rv.addView(R.id.agenda, eventRow)
                i++
            }

            // show the number of remaining events
            if (todayEvents.size > maxEventViews) {
                val moreEvents: RemoteViews = RemoteViews(
                    context.packageName,
                    R.layout.agenda_row_more_events
                )
                // With five events, three rows are shown and moreCount is 2, which selects the
                // plural string.
                val moreCount: Int = todayEvents.size - maxEventViews
                val moreEventsRes =
                    if (moreCount == 1) R.string.agenda_more_event else R.string.agenda_more_events
                val moreEventsText = context.getString(moreEventsRes)
                // If the format string does not accept the count and formatting throws, the
                // unformatted text is shown instead.
                try {
                    val moreEventsTextParsed = String.format(moreEventsText, moreCount)
                    moreEvents.setTextViewText(android.R.id.text1, moreEventsTextParsed)
                } catch (e: Exception) {
                    moreEvents.setTextViewText(android.R.id.text1, moreEventsText)
                }
                val intent = Intent(context, TouchEventReceiver::class.java)
                intent.setAction("com.valvidex.calendar.AGENDA_MORE")
                // A fixed code is enough because this is the only intent with this action.
                val pendingIntent = PendingIntent.getBroadcast(
                    context, 7160, intent,
                    NotificationHelper.flag
                )
                moreEvents.setOnClickPendingIntent(R.id.eventContainerMore, pendingIntent)

                rv.addView(R.id.agenda, moreEvents)
            }
        } else {
            // no events today
            val noEventsRow = RemoteViews(context.packageName, R.layout.agenda_row_no_events_today)
            // Shown when filtering leaves nothing, so the agenda area is never left blank.
            rv.addView(R.id.agenda, noEventsRow)
        }
    }

    /**
     * Wires the header buttons to four broadcast actions on TouchEventReceiver, each with its own
     * request code from 2123 to 2126.
     */
    private fun setupClickListeners(
        context: Context,
        rv: RemoteViews
    ) {
        // click listeners
        rv.setViewVisibility(R.id.prev_month_button, View.VISIBLE)
        rv.setOnClickPendingIntent(
            R.id.prev_month_button,
            PendingIntent.getBroadcast(
                context, 2124, Intent(
                    context,
                    TouchEventReceiver::class.java
                ).setAction("com.valvidex.calendar.ACTION_PREV"),
                NotificationHelper.flag
            )
        )

        // The next-month button mirrors the previous one, with its own action and code 2125.
        rv.setViewVisibility(R.id.next_month_button, View.VISIBLE)
        rv.setOnClickPendingIntent(
            R.id.next_month_button,
            PendingIntent.getBroadcast(
                context, 2125, Intent(
                    context,
                    TouchEventReceiver::class.java
                ).setAction("com.valvidex.calendar.ACTION_NEXT"),
                NotificationHelper.flag
            )
        )

        // The toggle button gets the calendar icon set in setupRemoteViews and sends the TOGGLE
        // action.
        rv.setViewVisibility(R.id.toggle_button, View.VISIBLE)
        rv.setOnClickPendingIntent(
            R.id.toggle_button,
            PendingIntent.getBroadcast(
                context, 2123, Intent(
                    context,
                    TouchEventReceiver::class.java
                ).setAction("com.valvidex.calendar.TOGGLE"),
                NotificationHelper.flag
            )
        )

        // Tapping the month label sends ACTION_RESET; no visibility is set here, since the label
        // is always filled by the calendar side.
        rv.setOnClickPendingIntent(
            R.id.month_label,
            PendingIntent.getBroadcast(
                context, 2126, Intent(
                    context,
                    TouchEventReceiver::class.java
                ).setAction("com.valvidex.calendar.ACTION_RESET"),
                NotificationHelper.flag
            )
        )
    }
}
