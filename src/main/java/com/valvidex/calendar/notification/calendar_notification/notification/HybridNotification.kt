/*
 * Builds the expanded notification's week view as one RemoteViews tree: a header with the month
 * label and navigation buttons, one row of seven day cells, and an optional agenda list under it.
 * setupRemoteViews works out the shown week's bounds in setupHeader, queries events once from the
 * week's start, and hands the same bounds and event list to the calendar and agenda builders. Both
 * builders append rows to the same R.id.calendar container, so the calendar row always comes
 * before agenda rows. Every tap is wired to a PendingIntent: day cells open
 * TrampolineCalendarActivity, and header buttons and the "more" row broadcast actions to
 * TouchEventReceiver.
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
import com.valvidex.calendar.notification.calendar_notification.state.IndicatorShape
import com.valvidex.calendar.notification.calendar_notification.state.NotificationType
import com.valvidex.calendar.notification.calendar_notification.state.State

import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.GregorianCalendar
import kotlin.math.min

/**
 * Holds no fields; each setting is read through a new State(context) at the point where it is
 * used.
 */
object HybridNotification {

    /**
     * Returns a fully populated container; it must be rebuilt whenever the shown week, the
     * settings or the events change.
     */
    fun setupRemoteViews(context: Context): RemoteViews {
        val remoteViewsContainer = RemoteViews(context.packageName, R.layout.cal_container)
        // Resolved once and shared by the today indicator and the agenda's colour dots, so both
        // use the same shape.
        val indicatorShape = Enums.IndicatorShapeMapper.mapTo(State(context).indicatorShape)

        // Must run first: its returned start and end of the week drive the event query and both
        // views.
        val weekLimitsDatePair = setupHeader(context, remoteViewsContainer)

        val weekEvents = CalendarProvider(context).queryEvents(weekLimitsDatePair.first.timeInMillis, 1)

        setupCalendarView(context, remoteViewsContainer, weekLimitsDatePair, weekEvents, indicatorShape)

        // When this setting is off, no agenda rows are added and setupAgendaView's refresh
        // scheduling or cancelling is skipped too.
        if (State(context).showWeekAgendaEvents) {
            setupAgendaView(context, remoteViewsContainer, weekLimitsDatePair, weekEvents, indicatorShape)
        }

        setupClickListeners(context, remoteViewsContainer)

        return remoteViewsContainer
    }

    /**
     * Sets the header icon and month label and returns the shown week as midnight of its first day
     * and 23:59:59.999 of a day six days later.
     */
    private fun setupHeader(context: Context,  remoteViewsContainer: RemoteViews): Pair<GregorianCalendar, GregorianCalendar> {
        remoteViewsContainer.setImageViewResource(R.id.toggle_button, R.drawable.ic_calendar)

        val startDate = GregorianCalendar()
        startDate.timeInMillis = Calendar.getInstance().timeInMillis
        val weekStart = Enums.WeekStartMapper.mapTo(State(context).weekStart)
        // firstDayOfWeek must match the chosen week start so week-based fields computed from this
        // calendar agree with the day cells.
        startDate.firstDayOfWeek = DateHelper.weekStartAsCalendarInt(weekStart)
        // A stored -1 means "not navigated": today's field is used. Day, month and year fall back
        // to today independently.
        val day = if (State(context).weekDay == -1) {
            startDate.get(Calendar.DAY_OF_MONTH)
        } else {
            State(context).weekDay
        }
        val month = if (State(context).weekMonth == -1) {
            startDate.get(Calendar.MONTH)
        } else {
            State(context).weekMonth
        }
        val year = if (State(context).weekYear == -1) {
            startDate.get(Calendar.YEAR)
        } else {
            State(context).weekYear
        }
        // Calendar.set only stores fields and recomputes on the next read, so setting all three
        // before reading avoids a half-updated date. Lenient rollover applies, e.g. day 31 with a
        // stored month of 1 (February, months are 0-based) resolves into March.
        startDate.set(Calendar.DAY_OF_MONTH, day)
        startDate.set(Calendar.MONTH, month)
        startDate.set(Calendar.YEAR, year)

        // Midnight, with seconds and milliseconds cleared, so the start compares cleanly with
        // event times and Julian days.
        val startOfWeekDate = GregorianCalendar()
        startOfWeekDate.timeInMillis = DateHelper.getStartingDay(startDate, weekStart)
        startOfWeekDate.firstDayOfWeek = DateHelper.weekStartAsCalendarInt(weekStart)
        startOfWeekDate.set(Calendar.HOUR_OF_DAY, 0)
        startOfWeekDate.set(Calendar.MINUTE, 0)
        startOfWeekDate.set(Calendar.SECOND, 0)
        startOfWeekDate.set(Calendar.MILLISECOND, 0)

        val endOfWeekDate = GregorianCalendar()
        // getStartingDay has moved startDate to the week's first day. The end is moved six days
        // ahead, to the week's last day, then pushed to the last millisecond of that day.
        endOfWeekDate.timeInMillis = startDate.timeInMillis
        endOfWeekDate.firstDayOfWeek = DateHelper.weekStartAsCalendarInt(weekStart)
        // Go to end of week
        endOfWeekDate.add(Calendar.DAY_OF_MONTH, 6)
        endOfWeekDate.set(Calendar.HOUR_OF_DAY, 23)
        endOfWeekDate.set(Calendar.MINUTE, 59)
        endOfWeekDate.set(Calendar.SECOND, 59)
        endOfWeekDate.set(Calendar.MILLISECOND, 999)

        // One month is shown in full with the year; a week crossing months shows the short start
        // month, a hyphen, and the short end month with its year. Across a year change only the
        // end year is shown.
        if (startOfWeekDate.get(Calendar.MONTH) == endOfWeekDate.get(Calendar.MONTH)) {
            remoteViewsContainer.setTextViewText(
                R.id.month_label,
                DateFormat.format("MMMM yyyy", startOfWeekDate).toString()
            )
        } else {
           val startLabel =  DateFormat.format("MMM", startOfWeekDate)
           val endLabel =  DateFormat.format("MMM yyyy", endOfWeekDate)
            remoteViewsContainer.setTextViewText(
                R.id.month_label,
                "$startLabel-$endLabel"
            )
        }

        return Pair(startOfWeekDate, endOfWeekDate)
    }

    private fun setupCalendarView(context: Context, remoteViewsContainer: RemoteViews, startEndDates: Pair<GregorianCalendar, GregorianCalendar>, weekEvents: List<TimelyEvent>, indicatorShape: IndicatorShape) {
        // Debug logging only; "hh" is the 12-hour clock, so midnight prints as 12.
        val startOfWeekDateString = DateFormat.format("MMM dd, yyyy hh:mm:ss", startEndDates.first)
        val endOfWeekDateString = DateFormat.format("MMM dd, yyyy hh:mm:ss", startEndDates.second)
        Log.d("abcde", "start of week: $startOfWeekDateString, end of week: $endOfWeekDateString")

        val startDate = DateHelper.toLocalFromMilli(startEndDates.first.timeInMillis)
        val endDate = DateHelper.toLocalFromMilli(startEndDates.second.timeInMillis)
        // first and second are local Julian day numbers of the week's bounds; they drive the loop
        // below.
        val (first, second) = DateHelper.getStartAndEndLocalJulianDays(Pair(startDate, endDate))

        // Compared with each cell's Julian day to pick the highlighted layout.
        val currentDay = DateHelper.getJulianDayForToday()
        val indicatorTheme = Enums.IndicatorThemeMapper.mapTo(State(context).indicatorTheme)
        val indicatorStyle = Enums.IndicatorStyleMapper.mapTo(State(context).indicatorStyle)

        val rowHeader = RemoteViews(context.packageName, R.layout.cal_row_header)
        // shortWeekdays is indexed by Calendar.SUNDAY to SATURDAY (1 to 7) and its index 0 holds
        // an empty string; each value from daysArray selects the name at that index.
        val weekDaysArray = DateFormatSymbols.getInstance().shortWeekdays
        val showWeekNumbers = State(context).showWeekNumbers
        // The "#" header cell keeps the header row aligned with the week-number cell added to the
        // day row below.
        if (showWeekNumbers) {
            val cellHeader = RemoteViews(context.packageName, R.layout.cal_cell_header_week_number)
            cellHeader.setTextViewText(android.R.id.text1,"#")
            rowHeader.addView(R.id.row_container, cellHeader)
        }

        val weekStart = Enums.WeekStartMapper.mapTo(State(context).weekStart)

        for (i in DateHelper.daysArray(weekStart)) {
            val cellHeader = RemoteViews(context.packageName, R.layout.cal_cell_header)
            cellHeader.setTextViewText(android.R.id.text1, weekDaysArray[i])
            rowHeader.addView(R.id.row_container, cellHeader)
        }
        remoteViewsContainer.addView(R.id.calendar, rowHeader)

        val cellDate = GregorianCalendar()
        cellDate.timeInMillis = startEndDates.first.timeInMillis
        // Each day cell gets its own request code, 2000 upward. Intents that differ only in extras
        // count as equal to PendingIntent, so a shared code would let one cell's "time" extra
        // replace another's.
        var requestCode = 2000
        val row = RemoteViews(context.packageName, R.layout.cal_row_week)
        if (showWeekNumbers) {
            val cellWeekNumber = RemoteViews(context.packageName, R.layout.cal_cell_week_number)
            // Computed once, from the first day's millis, since the row holds exactly one week.
            cellWeekNumber.setTextViewText(android.R.id.text1, DateHelper.getWeekNumberForDate(context, cellDate.timeInMillis).toString())
            row.addView(R.id.row_container, cellWeekNumber)
        }
        // The range is closed, so day second, the week's last day, is drawn.
        for (i in first..second) {
            // Only today's cell takes the indicator layout chosen from theme, shape and style;
            // every other day uses the plain cell.
            val layoutId = if (i == currentDay) {
                IndicatorHelper.setupCurrentDayIndicator(NotificationType.HYBRID, indicatorTheme, indicatorShape, indicatorStyle)
            } else {
                R.layout.cal_cell_day_in_month
            }
            val dateItem = RemoteViews(context.packageName, layoutId)
            // cellDate moves one day per pass, in step with i, so the label is that day's date,
            // e.g. 30, 31, 1 across a month change.
            dateItem.setTextViewText(android.R.id.text1, cellDate[Calendar.DAY_OF_MONTH].toString())
            // The first event covering day i; it is only tested for null.
            val dayEvent = weekEvents.firstOrNull { event -> event.eventFits(i) }
            // INVISIBLE rather than GONE keeps the dot's space, so cells with and without events
            // line up.
            if (dayEvent != null) {
                dateItem.setViewVisibility(R.id.eventIndicatorCenter, View.VISIBLE)
            } else {
                dateItem.setViewVisibility(R.id.eventIndicatorCenter, View.INVISIBLE)
            }

            val millis = cellDate.timeInMillis
            val intent = Intent(context, TrampolineCalendarActivity::class.java)
            intent.putExtra("time", millis)
            // Tapping a day opens TrampolineCalendarActivity with that day's millis as the "time"
            // extra.
            val pendingIntent = PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                NotificationHelper.flag
            )
            dateItem.setOnClickPendingIntent(R.id.dateItem, pendingIntent)

            row.addView(R.id.row_container, dateItem)
            cellDate.add(Calendar.DAY_OF_MONTH, 1)
            requestCode++
        }
        // Added after the header row, so weekday names sit above the dates.
        remoteViewsContainer.addView(R.id.calendar, row)
    }

    private fun setupAgendaView(context: Context, remoteViewsContainer: RemoteViews, startEndDates: Pair<GregorianCalendar, GregorianCalendar>, weekEvents: List<TimelyEvent>, indicatorShape: IndicatorShape) {
        // Builds at most five agenda rows, a "more" row, or a placeholder when the filtered list
        // is empty, and starts or cancels the timed refresh.
        val currentJulianDay = DateHelper.getJulianDayForToday()

        val weekStartJulian = DateHelper.getJulianDay(startEndDates.first.timeInMillis)
        val weekEndJulian = DateHelper.getJulianDay(startEndDates.second.timeInMillis)
        // The check is closed: today counts as in the week when weekStart <= today <= weekEnd.
        val isTodayInWeek = (weekStartJulian <= currentJulianDay && currentJulianDay <= weekEndJulian)

        // Past events are hidden only while viewing the week that contains today; in other weeks
        // the setting has no effect.
        val shouldFilterPastEvents = isTodayInWeek && State(context).hidePastEvents

        // One snapshot of "now" is used both for filtering and for the bold test, so the two
        // cannot disagree within one build.
        val nowCalendar = Calendar.getInstance()

        val filteredWeekEvents = if (shouldFilterPastEvents) {
            weekEvents.filter { event ->
                val endDay = DateHelper.getJulianDay(event.end)

                // All-day events survive until their end day is past. Timed events also drop once
                // their end instant passes, e.g. one ending at 10:00 is dropped at 11:00 the same
                // day.
                val isEndedInPast = endDay < currentJulianDay || 
                    (!event.allDay && event.end < nowCalendar.timeInMillis)

                !isEndedInPast
            }
        } else {
            weekEvents
        }

        val hasBoldTodayEvents = State(context).boldTodayEvents

        if (shouldFilterPastEvents) {
            // Schedule a refresh for the earliest-ending timed event
            val nextEvent = filteredWeekEvents
                .filter { !it.allDay }
                .minByOrNull { it.end }

            if (nextEvent != null) {
                Log.d("abcde", "Scheduled refresh for next event: ${nextEvent.title}")
                // Only the earliest-ending remaining timed event is scheduled. When filtering is
                // on but only all-day events remain, nothing is scheduled and nothing is
                // cancelled.
                RefreshHelper.scheduleTimedRefresh(context, nextEvent)
            }
        } else {
            // Any pending timed refresh is cancelled when past events are not being filtered.
            RefreshHelper.cancelTimedEvent(context)
        }

        if (filteredWeekEvents.isNotEmpty()) {
            // Rows follow the order of the query result; no sorting happens here.
            val eventsCount = min(5, filteredWeekEvents.size)
            for (i in 0 until eventsCount) {
                // Row parity only chooses between the two bold layouts; non-bold rows always use
                // agenda_row_event.
                val isEvenRow = i % 2 == 0
                val timelyEvent = filteredWeekEvents[i]

                val isEventToday = timelyEvent.eventFits(currentJulianDay)
                val isEventNow = timelyEvent.end >= nowCalendar.timeInMillis

                // Bold needs all three: the event covers today, the setting is on, and it has not
                // ended yet.
                val layoutId = if (isEventToday && hasBoldTodayEvents && isEventNow) {
                    if (isEvenRow) R.layout.agenda_row_event_today else R.layout.agenda_row_event_alt_today
                } else {
                    R.layout.agenda_row_event
                }
                val cellAgenda = RemoteViews(
                    context.packageName,
                    layoutId
                )

                // TextUtils.isEmpty treats null and "" alike, so both show the no-title string.
                if (TextUtils.isEmpty(timelyEvent.title)) {
                    cellAgenda.setTextViewText(
                        android.R.id.text1,
                        context.getString(R.string.agenda_no_title)
                    )
                } else {
                    cellAgenda.setTextViewText(android.R.id.text1, timelyEvent.title)
                }
                cellAgenda.setTextViewText(
                    android.R.id.text2,
                    DateHelper.parseTime(context, timelyEvent)
                )
                // The dot's bitmap is drawn in the event's calendar colour with the shape chosen
                // in setupRemoteViews.
                cellAgenda.setImageViewBitmap(
                    R.id.eventIndicator,
                    ColorUtils(context).createEventIndicator(
                        timelyEvent.calendarColor,
                        indicatorShape
                    )
                )
                remoteViewsContainer.addView(R.id.calendar, cellAgenda)
            }

            // Si hay más de 5 eventos, mostrar "n more events"
            if (filteredWeekEvents.size > 5) {
                val cellMore = RemoteViews(
                    context.packageName,
                    R.layout.agenda_row_more_events
                )

                // Counts only events without a row, e.g. 8 filtered events give 5 rows and a count
                // of 3.
                val moreCount = filteredWeekEvents.size - 5
                val moreText =
                    if (moreCount == 1) context.getString(R.string.agenda_more_event) else context.getString(
                        R.string.agenda_more_events
                    )
                try {
                    // String.format uses the default locale. If the string's format specifiers do
                    // not fit an integer argument, the call throws and the raw string is shown
                    // instead.
                    val formattedMoreText = String.format(moreText, moreCount)
                    cellMore.setTextViewText(android.R.id.text1, formattedMoreText)
                } catch (_: Exception) {
                    // Fallback si el formato del texto falla
                    cellMore.setTextViewText(android.R.id.text1, moreText)
                }
                // Click on "n more" expands to full agenda mode
                val moreIntent = Intent(context, TouchEventReceiver::class.java)
                moreIntent.action = "com.valvidex.calendar.AGENDA_MORE"
                // A fixed request code suffices because there is only one "more" row per build.
                val morePendingIntent = PendingIntent.getBroadcast(
                    context,
                    4407,
                    moreIntent,
                    NotificationHelper.flag
                )
                cellMore.setOnClickPendingIntent(R.id.eventContainerMore, morePendingIntent)

                remoteViewsContainer.addView(R.id.calendar, cellMore)
            }
        } else {
            // Shown only when the filter leaves nothing, or the week has no events at all.
            val cellNo = RemoteViews(
                context.packageName,
                R.layout.agenda_row_no_events_week
            )
            remoteViewsContainer.addView(R.id.calendar, cellNo)
        }
    }

    /**
     * Wires the header: previous and next, the toggle icon set in setupHeader, and the month
     * label.
     */
    private fun setupClickListeners(context: Context, remoteViewsContainer: RemoteViews) {
        remoteViewsContainer.setViewVisibility(R.id.prev_month_button, View.VISIBLE)
        // Each header action gets its own fixed code in the 4405 to 4409 range, apart from the day
        // cells' 2000 range.
        val prevRequestCode = 4409
        val prevIntent = Intent(context, TouchEventReceiver::class.java)
            .setAction("com.valvidex.calendar.ACTION_PREV")
        val prevPendingIntent = PendingIntent.getBroadcast(
            context,
            prevRequestCode,
            prevIntent,
            NotificationHelper.flag
        )
        remoteViewsContainer.setOnClickPendingIntent(R.id.prev_month_button, prevPendingIntent)

        remoteViewsContainer.setViewVisibility(R.id.next_month_button, View.VISIBLE)
        val nextRequestCode = 4408
        val nextIntent = Intent(context, TouchEventReceiver::class.java)
            .setAction("com.valvidex.calendar.ACTION_NEXT")
        val nextPendingIntent = PendingIntent.getBroadcast(
            context,
            nextRequestCode,
            nextIntent,
            NotificationHelper.flag
        )
        remoteViewsContainer.setOnClickPendingIntent(R.id.next_month_button, nextPendingIntent)

        remoteViewsContainer.setViewVisibility(R.id.toggle_button, View.VISIBLE)
        val toggleRequestCode = 4405
        val toggleIntent = Intent(context, TouchEventReceiver::class.java)
            .setAction("com.valvidex.calendar.TOGGLE")
        val togglePendingIntent = PendingIntent.getBroadcast(
            context,
            toggleRequestCode,
            toggleIntent,
            NotificationHelper.flag
        )
        remoteViewsContainer.setOnClickPendingIntent(R.id.toggle_button, togglePendingIntent)

        // The month label is not made visible here; only its click is set, sending ACTION_RESET to
        // TouchEventReceiver.
        val resetRequestCode = 4406
        val resetIntent = Intent(context, TouchEventReceiver::class.java)
            .setAction("com.valvidex.calendar.ACTION_RESET")
        val resetPendingIntent = PendingIntent.getBroadcast(
            context,
            resetRequestCode,
            resetIntent,
            NotificationHelper.flag
        )
        remoteViewsContainer.setOnClickPendingIntent(R.id.month_label, resetPendingIntent)
    }
}
