/*
 * Converts between epoch milliseconds, calendars in the default or UTC zone, and Julian day
 * numbers, and formats event times as text. The week helpers read the stored week start through
 * State and Enums.WeekStartMapper, then turn it into a java.util.Calendar day constant with
 * weekStartAsCalendarInt. Text output goes through parseTime. All-day events are sent to
 * formatAllDayDate, which works on UTC calendars. Timed events are sent to formatDate, which uses
 * the default zone and the device's 12/24-hour setting.
 */
package com.valvidex.calendar.notification.calendar_notification

import android.content.Context
import android.text.format.DateFormat
import android.util.Log

import com.valvidex.calendar.notification.calendar_notification.calendar.TimelyEvent
import com.valvidex.calendar.notification.calendar_notification.state.Enums
import com.valvidex.calendar.notification.calendar_notification.state.State
import com.valvidex.calendar.notification.calendar_notification.state.WeekStart

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

import kotlin.math.abs

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.temporal.ChronoUnit
import org.threeten.bp.temporal.JulianFields

object DateHelper {

    /**
     * Returns the week number of the current moment in the default zone, counted from the user's
     * chosen first day of the week. With minimalDaysInFirstWeek set to 4, a week is week 1 of a
     * year only when at least four of its days fall in that year.
     */
    fun getWeekNumber(context: Context): Int {
        val weekStart = Enums.WeekStartMapper.mapTo(State(context).weekStart)
        val cal = GregorianCalendar(TimeZone.getDefault())

        cal.minimalDaysInFirstWeek = 4
        cal.firstDayOfWeek = weekStartAsCalendarInt(weekStart)
        cal.time = Date()
        return cal.get(Calendar.WEEK_OF_YEAR)
    }

    /**
     * Applies the same week rules as getWeekNumber to the given epoch time instead of now.
     */
    fun getWeekNumberForDate(context: Context, timeInMilli: Long): Int {
        val weekStart = Enums.WeekStartMapper.mapTo(State(context).weekStart)
        val cal = GregorianCalendar(TimeZone.getDefault())

        cal.minimalDaysInFirstWeek = 4
        cal.firstDayOfWeek = weekStartAsCalendarInt(weekStart)
        val date = Date()
        date.time = timeInMilli
        cal.time = date

        return cal.get(Calendar.WEEK_OF_YEAR)
    }

    /**
     * This helper and the three below keep the same instant and change only the zone in which
     * calendar fields are read. For example, 00:30 at UTC+2 reads as 22:30 of the previous day in
     * UTC.
     */
    fun toUtc(cal: GregorianCalendar): GregorianCalendar {
        val utcCalendar = GregorianCalendar(TimeZone.getTimeZone("UTC"))
        utcCalendar.timeInMillis = cal.timeInMillis
        return utcCalendar
    }

    fun toUtcFromMilli(timeInMilli: Long): GregorianCalendar {
        val utcCalendar = GregorianCalendar(TimeZone.getTimeZone("UTC"))
        utcCalendar.timeInMillis = timeInMilli
        return utcCalendar
    }

    /**
     * Both instants are turned into dates in the system zone before counting. Two times on the
     * same local day give 0, and 23:59 to 00:01 the next day gives 1. abs makes the order of the
     * arguments irrelevant.
     */
    fun daysBetweenDates(startDate: Long, endDate: Long): Int {
        val startLocalDate = Instant.ofEpochMilli(startDate)
            .atZone(ZoneId.systemDefault())
            .toLocalDate()

        val endLocalDate = Instant.ofEpochMilli(endDate)
            .atZone(ZoneId.systemDefault())
            .toLocalDate()

        return abs(ChronoUnit.DAYS.between(startLocalDate, endLocalDate).toInt())
    }

    fun toLocal(cal: GregorianCalendar): GregorianCalendar {
        val localCalendar = GregorianCalendar(TimeZone.getDefault())
        localCalendar.timeInMillis = cal.timeInMillis
        return localCalendar
    }

    fun toLocalFromMilli(timeInMilli: Long): GregorianCalendar {
        val localCalendar = GregorianCalendar(TimeZone.getDefault())
        localCalendar.timeInMillis = timeInMilli
        return localCalendar
    }

    /**
     * Returns the Julian day of the instant's local date. The result can differ from
     * convertToJulianDay near midnight, when the local date and the UTC date are not the same.
     */
    fun getJulianDay(timeInMilli: Long): Long {
        return JulianFields.JULIAN_DAY.getFrom(
            Instant.ofEpochMilli(timeInMilli)
                .atZone(ZoneId.systemDefault())
                .toLocalDate()
        )
    }

    /**
     * Reads the date in UTC, so an instant at UTC midnight maps to that UTC date whatever the
     * device zone is.
     */
    fun convertToJulianDay(utcTimeInMilli: Long): Long {
        return JulianFields.JULIAN_DAY.getFrom(
            Instant.ofEpochMilli(utcTimeInMilli)
                .atZone(ZoneId.of("UTC"))
                .toLocalDate()
        )
    }

    /**
     * LocalDate.now() uses the system default zone, the same zone getJulianDay uses.
     */
    fun getJulianDayForToday(): Long {
        return JulianFields.JULIAN_DAY.getFrom(LocalDate.now())
    }

    fun getStartAndEndLocalJulianDays(dates: Pair<GregorianCalendar, GregorianCalendar>): Pair<Long, Long> {
        val startDay = getJulianDay(dates.first.timeInMillis)
        val endDay = getJulianDay(dates.second.timeInMillis)
        return Pair(startDay, endDay)
    }

    /**
     * Keeps the local date and sets the time to 00:00:00 plus 1 ms.
     */
    fun adjustToStartOfDay(timeInMilli: Long): Long {
        val cal = GregorianCalendar(TimeZone.getDefault())
        cal.timeInMillis = timeInMilli

        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 1)

        return cal.timeInMillis
    }

    /**
     * Moves to the last millisecond of the same local day, 23:59:59.999.
     */
    fun adjustToEndOfDay(timeInMilli: Long): Long {
        val cal = GregorianCalendar(TimeZone.getDefault())
        cal.timeInMillis = timeInMilli

        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.SECOND, 59)
        cal.set(Calendar.MILLISECOND, 999)

        return cal.timeInMillis
    }


    /**
     * Returns the given instant and the instant weeks × 7 days later, both as default-zone
     * calendars. Adding to DAY_OF_MONTH rolls into the following month: 2 weeks from the 25th of a
     * 30-day month ends on the 9th.
     */
    fun getStartAndEndLocalDates(time: Long, weeks: Int): Pair<GregorianCalendar, GregorianCalendar> {
        val cal1 = toLocalFromMilli(time)
        val cal2 = toLocalFromMilli(time)
        cal2.add(Calendar.DAY_OF_MONTH, weeks * 7)
        Log.e("CalendarEvent", "Start: $cal1")
        Log.e("CalendarEvent", "END: $cal2")
        return Pair(cal1, cal2)
    }

    /**
     * Lists the seven Calendar day constants in display order, starting from the chosen week
     * start. Any value other than SATURDAY or MONDAY falls back to a Sunday start, the same as
     * weekStartAsCalendarInt.
     */
    fun daysArray(weekStart: WeekStart): IntArray {
        return when (weekStart) {
            WeekStart.SATURDAY -> intArrayOf(Calendar.SATURDAY, Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY)
            WeekStart.MONDAY -> intArrayOf(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY)
            else -> intArrayOf(Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY)
        }
    }

    fun weekStartAsCalendarInt(weekStart: WeekStart): Int {
        return when(weekStart) {
            WeekStart.SATURDAY -> Calendar.SATURDAY
            WeekStart.MONDAY -> Calendar.MONDAY
            else -> Calendar.SUNDAY
        }
    }

    /**
     * Find the first day of the week the received calendar is pointed to.
     * It will then adjust the "day" to the first day of the week
     */
    fun getStartingDay(cal: GregorianCalendar, weekStart: WeekStart): Long {
        val startDay = weekStartAsCalendarInt(weekStart)

        // A calendar already on the start day is returned with its time of day unchanged. Only the
        // other branch resets the time.
        if (cal.get(Calendar.DAY_OF_WEEK) == startDay) {
            return cal.timeInMillis
        } else {
            // Steps back one day per pass, at most six passes, and changes the caller's calendar
            // in place.
            do {
                cal.add(Calendar.DAY_OF_MONTH, -1)
            } while (cal.get(Calendar.DAY_OF_WEEK) != startDay)

            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 1)

            return cal.timeInMillis
        }
    }

    /**
     * Builds "start - end" text for an event. The start shows its date only when it is not on
     * today's local date, and never when showOnlyTime is set. The end always carries its am/pm
     * marker. The start carries one only when the two times fall in different halves of the day.
     * In 12-hour mode with an English locale, 9:00–11:00 gives "9:00 - 11:00 am" and 11:00–13:00
     * gives "11:00 am - 1:00 pm".
     */
    fun parseTime(context: Context, event: TimelyEvent, showOnlyTime: Boolean = false): String {
        if (event.allDay) {
            return formatAllDayDate(context, event)
        }

        val start = toLocalFromMilli(event.begin)
        val end = toLocalFromMilli(event.end)
        val todayCal = toLocalFromMilli(System.currentTimeMillis())

        val isSameCalendarDay = todayCal.get(Calendar.DAY_OF_WEEK) == start.get(Calendar.DAY_OF_WEEK)
                && todayCal.get(Calendar.DAY_OF_MONTH) == start.get(Calendar.DAY_OF_MONTH)
                && todayCal.get(Calendar.DAY_OF_YEAR) == start.get(Calendar.DAY_OF_YEAR)

        var todaysEvent = isSameCalendarDay
        if (showOnlyTime) { todaysEvent = true }

        // Hours 0–11 count as morning and 12–23 as afternoon, whatever the display format.
        val isStartTimeAm = start.get(Calendar.HOUR_OF_DAY) in 0..11
        val isEndTimeAm = end.get(Calendar.HOUR_OF_DAY) in 0..11
        val isBothTimesAm = isStartTimeAm && isEndTimeAm
        val isBothTimesPm = !isStartTimeAm && !isEndTimeAm

        var displayTime = formatDate(context, start.timeInMillis, !(isBothTimesAm || isBothTimesPm), !(todaysEvent))

        displayTime += " - "
        displayTime += formatDate(context, end.timeInMillis, true, false)
        // With ignoreCase false, only the exact uppercase markers are lowercased. Markers in other
        // locales are left as formatted.
        displayTime = displayTime
            .replace("AM", "am", false)
            .replace("PM", "pm", false)

        Log.d("abcde", "DisplayTime: $displayTime")
        return displayTime
    }

    /**
     * Formats in UTC from UTC calendars. The end is pulled back one second, so an end at the next
     * midnight shows the last included day: a begin of Mar 3 00:00 UTC and an end of Mar 5 00:00
     * UTC give "Mar 3-4". When event.numberOfJulianDays() is 1, only that single date is shown. A
     * span inside one month shows the month name once. Otherwise both dates are shown in full. Any
     * exception falls back to the plain all-day label.
     */
    private fun formatAllDayDate(context: Context, event: TimelyEvent): String {
        try {
            val startJulianDay = getJulianDay(event.begin)
            val endJulianDay = getJulianDay(event.end)
            val todayJulianDay = getJulianDayForToday()

            val startDate = toUtcFromMilli(event.begin)
            val endDate = toUtcFromMilli(event.end)
            endDate.add(Calendar.SECOND, -1)

            val julianDaysDifference = event.numberOfJulianDays()
            Log.d("abcde", "today:$todayJulianDay start:$startJulianDay end:$endJulianDay diff:$julianDaysDifference")

            val sdf = SimpleDateFormat("MMM d", Locale.getDefault())
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"))

            if (julianDaysDifference == 1L) {
                return "${sdf.format(Date(endDate.timeInMillis))} | ${context.getString(R.string.agenda_all_day)}"
            }

            if (startDate.get(Calendar.MONTH) == endDate.get(Calendar.MONTH)) {
                val sdfMonth = SimpleDateFormat("MMM", Locale.getDefault())
                sdfMonth.setTimeZone(TimeZone.getTimeZone("UTC"))
                return if (todayJulianDay == startJulianDay) {
                    "${sdfMonth.format(Date(startDate.timeInMillis))} ${startDate.get(Calendar.DAY_OF_MONTH)}-${endDate.get(Calendar.DAY_OF_MONTH)} | ${context.getString(R.string.agenda_all_day)}"
                } else {
                    "${sdfMonth.format(Date(endDate.timeInMillis))} ${startDate.get(Calendar.DAY_OF_MONTH)}-${endDate.get(Calendar.DAY_OF_MONTH)} | ${context.getString(R.string.agenda_all_day)}"
                }
            }
            return "${sdf.format(Date(startDate.timeInMillis))}-${sdf.format(Date(endDate.timeInMillis))} | ${context.getString(R.string.agenda_all_day)}"
        } catch (ex: Exception) {}

        return context.getString(R.string.agenda_all_day)
    }

    /**
     * Picks one of six patterns: HH:mm in 24-hour mode or h:mm in 12-hour mode, with an optional
     * "MMM d | " date prefix. The am/pm marker is optional in 12-hour mode only, so showAmPm has
     * no effect in 24-hour mode. Times are formatted in the default zone.
     */
    private fun formatDate(context: Context, time: Long, showAmPm: Boolean, showDateInfo: Boolean): String {
        val date = Date()
        date.time = time

        return if (DateFormat.is24HourFormat(context)) {
            if (showDateInfo) {
                SimpleDateFormat("MMM d | HH:mm", Locale.getDefault()).format(date)
            } else {
                SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
            }
        } else {
            if (showAmPm) {
                if (showDateInfo) {
                    SimpleDateFormat("MMM d | h:mm a", Locale.getDefault()).format(date)
                } else {
                    SimpleDateFormat("h:mm a", Locale.getDefault()).format(date)
                }
            } else {
                if (showDateInfo) {
                    SimpleDateFormat("MMM d | h:mm", Locale.getDefault()).format(date)
                } else {
                    SimpleDateFormat("h:mm", Locale.getDefault()).format(date)
                }
            }
        }
    }
}
