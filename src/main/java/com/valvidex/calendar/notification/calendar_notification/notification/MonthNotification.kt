package com.valvidex.calendar.notification.calendar_notification.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.format.DateFormat
import android.view.View
import android.widget.RemoteViews
import com.valvidex.calendar.notification.calendar_notification.DateHelper
import com.valvidex.calendar.notification.calendar_notification.R
import com.valvidex.calendar.notification.calendar_notification.TrampolineCalendarActivity
import com.valvidex.calendar.notification.calendar_notification.calendar.CalendarProvider
import com.valvidex.calendar.notification.calendar_notification.receivers.TouchEventReceiver
import com.valvidex.calendar.notification.calendar_notification.state.Enums
import com.valvidex.calendar.notification.calendar_notification.state.NotificationType
import com.valvidex.calendar.notification.calendar_notification.state.State
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Builds the month or single-week grid shown in the expanded notification, plus its header and
 * navigation buttons.
 */
object MonthNotification {

    /**
     * A numberOfWeeks of 1 shows the stored week; any other value shows the stored month from its
     * first day. A stored value of -1 means "use today's field".
     */
    fun setupRemoteViews(context: Context, numberOfWeeks: Int, isPremium: Boolean): RemoteViews {
        val rv = RemoteViews(context.packageName, R.layout.cal_container)
        rv.setImageViewResource(R.id.toggle_button, R.drawable.ic_calendar)

        // this will be the calendar that we will use and move around
        val cal = GregorianCalendar()
        // set the time to current time
        cal.timeInMillis = Calendar.getInstance().timeInMillis

        val weekStart = Enums.WeekStartMapper.mapTo(State(context).weekStart)
        val weekStartInt = DateHelper.weekStartAsCalendarInt(weekStart)
        // Aligns this calendar's week start with the user's week start setting.
        cal.firstDayOfWeek = weekStartInt

        // this determines which month to display; a single week shows its stored week's month
        var monthToDisplay =
            if (State(context).monthMonth == -1) cal.get(Calendar.MONTH) else State(context).monthMonth

        if (numberOfWeeks == 1) {

            // Each of day, month and year falls back to today on its own, so any mix of stored and
            // current fields is possible.
            val day = if (State(context).weekDay == -1) cal.get(Calendar.DAY_OF_MONTH) else State(context).weekDay
            val month = if (State(context).weekMonth == -1) cal.get(Calendar.MONTH) else State(context).weekMonth
            val year = if (State(context).weekYear == -1) cal.get(Calendar.YEAR) else State(context).weekYear

            cal.set(Calendar.DAY_OF_MONTH, day)
            cal.set(Calendar.MONTH, month)
            cal.set(Calendar.YEAR, year)
            monthToDisplay = month

        } else {

            val year = if (State(context).monthYear == -1) cal.get(Calendar.YEAR) else State(context).monthYear

            // The first of the month is the anchor, so the title and the starting day both come
            // from the displayed month.
            cal.set(Calendar.DAY_OF_MONTH, 1)
            cal.set(Calendar.MONTH, monthToDisplay)
            cal.set(Calendar.YEAR, year)
        }

        // Compared against each cell's Julian day to pick the today indicator.
        val todayJdn = DateHelper.getJulianDayForToday()

        // format that month title nicely
        rv.setTextViewText(R.id.month_label, DateFormat.format("MMMM yyyy", cal))

        // now set the calendar to first day to display and set the same for the end date
        // expand the start date, to be on the first day of the first week
        val startingDay = DateHelper.getStartingDay(cal, weekStart)
        // From here cal and jdn advance together, one day per loop pass, so cal always holds the
        // date of the current cell.
        cal.timeInMillis = startingDay

        // The list of dates is build based on the starting day and the number of weeks
        val startAndEndLocalDates =
            DateHelper.getStartAndEndLocalDates(
                cal.timeInMillis,
                numberOfWeeks
            )

        // The loop stops before second, so second is the day after the last cell.
        val startAndEndDate =
            DateHelper.getStartAndEndLocalJulianDays(
                startAndEndLocalDates
            )

        // Empties the grid container so the header and the week rows are appended in order.
        rv.removeAllViews(R.id.calendar)
        val headerRv = RemoteViews(context.packageName, R.layout.cal_row_header)

        val dateFormatSymbols = DateFormatSymbols.getInstance()
        // Indexed by the Calendar day constants SUNDAY (1) to SATURDAY (7); index 0 is unused, so
        // daysArray must yield those constants.
        val dayLabelsShort = dateFormatSymbols.shortWeekdays

        val weekDigit = State(context).showWeekNumbers
        if (weekDigit) {
            val numberCell = RemoteViews(
                context.packageName,
                R.layout.cal_cell_header_week_number
            )

            // Header for the week number column, added only when each row also gets a number cell,
            // so the columns line up.
            numberCell.setTextViewText(android.R.id.text1, "#")
            headerRv.addView(R.id.row_container, numberCell)
        }

        // Labels follow the user's week start, the same order in which the cells are laid out.
        DateHelper.daysArray(weekStart).forEach {
            val rowCell = RemoteViews(context.packageName, R.layout.cal_cell_header)
            rowCell.setTextViewText(android.R.id.text1, (dayLabelsShort[it]))
            headerRv.addView(R.id.row_container, rowCell)
        }

        rv.addView(R.id.calendar, headerRv)

        // we query for all of the events in range of the starting day to the end day
        val events =
            CalendarProvider(context).queryEvents(
                cal.timeInMillis,
                numberOfWeeks
            )

        // Read once here rather than per cell.
        val indicatorShape = Enums.IndicatorShapeMapper.mapTo(State(context).indicatorShape)
        val indicatorTheme = Enums.IndicatorThemeMapper.mapTo(State(context).indicatorTheme)
        val indicatorStyle = Enums.IndicatorStyleMapper.mapTo(State(context).indicatorStyle)
        // One request code per cell keeps each cell's PendingIntent and its "time" extra distinct
        // under FLAG_UPDATE_CURRENT. For 6 weeks, 42 cells use 8000 to 8041, below the 8123 to
        // 8126 used by the buttons.
        var requestCode = 8000
        // Always assigned on the first pass, because addedRowsCount starts at 0.
        lateinit var rowRv: RemoteViews
        // Cells in the current row, 0 to 7.
        var addedRowsCount = 0

        // we will loop through every date in this number of weeks
        for (jdn in startAndEndDate.first until startAndEndDate.second) {

            // if we are at the start of a new row then create the row remote view
            if (addedRowsCount == 0) {
                // The week number comes from cal at the row start, which is the row's first day.
                rowRv = RemoteViews(context.packageName, R.layout.cal_row_week)

                if (weekDigit) {
                    val numberCell = RemoteViews(context.packageName, R.layout.cal_cell_week_number)
                    numberCell.setTextViewText(
                        android.R.id.text1,
                        DateHelper.getWeekNumberForDate(context, cal.timeInMillis).toString()
                    )

                    rowRv.addView(R.id.row_container, numberCell)
                }
            }

            addedRowsCount++

            // tells if the date in this interation of the loop is Today
            val isToday = jdn == todayJdn

            // tells if the date is in the month to display
            val isInMonthToDisplay = cal[Calendar.MONTH] == monthToDisplay

            // Today takes priority, so today gets its indicator even when it falls outside the
            // displayed month.
            val layoutRes = when {
                isToday -> IndicatorHelper.setupCurrentDayIndicator(
                    NotificationType.MONTH,
                    indicatorTheme,
                    indicatorShape,
                    indicatorStyle
                )

                // Only the month field is compared, so leading and trailing days of neighbouring
                // months use the dimmed layout.
                isInMonthToDisplay -> R.layout.cal_cell_day_in_month
                else -> R.layout.cal_cell_day_not_in_month
            }

            val cellRv = RemoteViews(context.packageName, layoutRes)

            // get the day of the month for the date we are on
            val day = cal[Calendar.DAY_OF_MONTH]

            // set the text
            val dateText = day.toString()
            // Only the day of the month is shown; the month is implied by the cell style.
            cellRv.setTextViewText(android.R.id.text1, dateText)

            // find the first event on this date
            val event = events.firstOrNull { it.eventFits(jdn) }

            // show the event indicator only if an event falls on this date
            if (event != null) cellRv.setViewVisibility(
                R.id.eventIndicatorCenter,
                View.VISIBLE
            ) else cellRv.setViewVisibility(
                R.id.eventIndicatorCenter, View.INVISIBLE
            )

            // add the intent for the item
            val intent = Intent(context, TrampolineCalendarActivity::class.java)

            // make sure we add the day of the time
            val time = cal.timeInMillis
            // Millis of this cell's date; the activity reads it under the "time" key.
            intent.putExtra("time", time)

            cellRv.setOnClickPendingIntent(
                R.id.dateItem,
                PendingIntent.getActivity(
                    context,
                    requestCode,
                    intent,
                    NotificationHelper.flag
                )
            )

            // The cell is added before cal advances, so its text and extra match jdn.
            rowRv.addView(R.id.row_container, cellRv)

            // now increase the date by one day
            cal.add(Calendar.DAY_OF_MONTH, 1)

            // increase the request code, so we do not have conflicts
            requestCode++

            if (addedRowsCount == 7) {
                // A row is attached only once it holds 7 cells.
                rv.addView(R.id.calendar, rowRv)
                addedRowsCount = 0
            }
        }

        setupClickListeners(context,rv,isPremium)
        return rv
    }

    /**
     * Non-premium hides toggle, previous and next. The month label always resets. Fixed request
     * codes 8123 to 8126 keep these broadcasts apart from each other and from the cell codes.
     */
    private fun setupClickListeners(context: Context, rv: RemoteViews, isPremium: Boolean) {
        // Toggle button
        if (isPremium) {
            rv.setViewVisibility(
                R.id.toggle_button,
                View.VISIBLE
            )

            rv.setOnClickPendingIntent(
                R.id.toggle_button,
                PendingIntent.getBroadcast(
                    context,
                    8123,
                    Intent(context, TouchEventReceiver::class.java)
                        .setAction("com.valvidex.calendar.TOGGLE"),
                    NotificationHelper.flag
                )
            )
        } else {
            rv.setViewVisibility(
                R.id.toggle_button,
                View.GONE
            )
        }

        // Previous button
        if (isPremium) {
            rv.setViewVisibility(
                R.id.prev_month_button,
                View.VISIBLE
            )

            rv.setOnClickPendingIntent(
                R.id.prev_month_button,
                PendingIntent.getBroadcast(
                    context,
                    8124,
                    Intent(context, TouchEventReceiver::class.java)
                        .setAction("com.valvidex.calendar.ACTION_PREV"),
                    NotificationHelper.flag
                )
            )
        } else {
            rv.setViewVisibility(
                R.id.prev_month_button,
                View.GONE
            )
        }

        // Next button
        if (isPremium) {
            rv.setViewVisibility(
                R.id.next_month_button,
                View.VISIBLE
            )

            rv.setOnClickPendingIntent(
                R.id.next_month_button,
                PendingIntent.getBroadcast(
                    context,
                    8125,
                    Intent(context, TouchEventReceiver::class.java)
                        .setAction("com.valvidex.calendar.ACTION_NEXT"),
                    NotificationHelper.flag
                )
            )
        } else {
            rv.setViewVisibility(
                R.id.next_month_button,
                View.GONE
            )
        }

        // Month label
        rv.setOnClickPendingIntent(
            R.id.month_label,
            PendingIntent.getBroadcast(
                context,
                8126,
                Intent(context, TouchEventReceiver::class.java)
                    .setAction("com.valvidex.calendar.ACTION_RESET"),
                NotificationHelper.flag
            )
        )
    }
}
