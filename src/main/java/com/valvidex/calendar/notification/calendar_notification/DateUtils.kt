/*
 * Converts between zones, counts Julian day numbers, maps a week start onto java.util.Calendar day
 * constants and formats event times for display. Joda DateTime handles zones and day counts,
 * java.util.Calendar the week arithmetic, and java.time the start and end of a day. Where no zone
 * is given, the device's default zone is used. parseTime builds on toLocal and formatDate.
 */
package com.valvidex.calendar.notification.calendar_notification

import android.content.Context
import android.text.format.DateFormat
import com.valvidex.calendar.notification.calendar_notification.calendar.TimelyEvent
import com.valvidex.calendar.notification.calendar_notification.state.WeekStart
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.MutableDateTime

object DateUtils {
  private const val EPOCH_JULIAN_DAY = 2440588

  fun toUtc(localTime: DateTime): DateTime {
    return localTime.withZone(DateTimeZone.UTC)
  }

  fun toLocal(utcTime: DateTime): DateTime {
    return utcTime.withZone(DateTimeZone.getDefault())
  }

  fun toZone(time: DateTime, zone: DateTimeZone): DateTime {
    // Zones are compared by identity: when the zone object is already the same, the same instance
    // comes back without conversion.
    return if (time.zone !== zone) time.withZone(zone) else time
  }

  /** Days since the Unix epoch to time's date in its own zone, offset to the Julian day number. */
  fun julianDay(time: DateTime): Int {
    // Reference point is midnight of the epoch date in UTC, so 1970-01-02 gives 1 + 2440588 =
    // 2440589. The time's fields are kept in UTC, so its local date is what is counted.
    val toTime = MutableDateTime(DateTimeZone.UTC)
    toTime.setDate(0)
    toTime.setTime(0)
    val fromTime = MutableDateTime(time.withZoneRetainFields(DateTimeZone.UTC))
    // Partial days are dropped, so 1970-01-02T23:30 still counts as 1 day and gives 2440589.
    return Days.daysBetween(toTime, fromTime).days + EPOCH_JULIAN_DAY
  }

  /**
   * Returns all seven Calendar day constants in week order from the chosen start. Any WeekStart
   * other than SATURDAY or MONDAY starts on Sunday.
   */
  fun daysArray(weekStart: WeekStart): IntArray {
    return when (weekStart) {
      WeekStart.SATURDAY -> intArrayOf(Calendar.SATURDAY, Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY)
      WeekStart.MONDAY -> intArrayOf(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY)
      else -> intArrayOf(Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY)
    }
  }

  fun weekStartAsCalendarInt(weekStart: WeekStart): Int {
    return when (weekStart) {
      WeekStart.SATURDAY -> Calendar.SATURDAY
      WeekStart.MONDAY -> Calendar.MONDAY
      else -> Calendar.SUNDAY
    }
  }

  /**
   * Moves the given Calendar back to the start of its week and returns its millis. The caller's
   * Calendar is changed in place.
   */
  fun getStartingDay(cal: Calendar, weekStart: WeekStart): Long {
    val startingDayOfWeek = weekStartAsCalendarInt(weekStart)
    if (cal[Calendar.DAY_OF_WEEK] == startingDayOfWeek) {
      // When the Calendar is already on the start day, its time of day is kept and not reset.
      return cal.timeInMillis
    }
    // Steps back at most six days; for example, a Wednesday with a MONDAY start takes two steps.
    do {
      cal.add(Calendar.DATE, -1)
    } while (cal[Calendar.DAY_OF_WEEK] != startingDayOfWeek)
    cal[Calendar.HOUR_OF_DAY] = 0
    cal[Calendar.MINUTE] = 0
    cal[Calendar.SECOND] = 0
    // The result is 00:00:00.001 on the start day, one millisecond past midnight.
    cal[Calendar.MILLISECOND] = 1
    return cal.timeInMillis
  }

  /**
   * Returns the all-day label, or else the begin and end times, read as UTC millis and joined by a
   * dash.
   */
  fun parseTime(context: Context, event: TimelyEvent): String {
    if (event.allDay) {
      return context.getString(R.string.agenda_all_day)
    }
    val beginLocal =
      formatDate(
        context,
        (toLocal(DateTime(event.begin, DateTimeZone.UTC)).millis),
      )
    val endLocal = formatDate(
      context,
      (toLocal(DateTime(event.end, DateTimeZone.UTC)).millis),
    )

    // Root-locale lowercasing turns the 12-hour marker to lowercase; in an English locale, 9:00 AM
    // - 10:30 AM becomes 9:00 am - 10:30 am.
    return "$beginLocal - $endLocal".lowercase(Locale.ROOT)
  }

  fun formatDate(context: Context?, time: Long): String {
    val date = Date()

    date.time = time

    // The device's 24-hour setting picks the pattern, so 14:05 shows as 14:05 or as 2:05 PM. The
    // formatter uses the default locale and zone.
    val timeFormat =
      if (DateFormat.is24HourFormat(context)) {
        SimpleDateFormat("HH:mm")
      } else {
        SimpleDateFormat("h:mm a")
      }

    return timeFormat.format(date)
  }
  fun atStartOfDay(date: Date): Date {
    val localDateTime = dateToLocalDateTime(date)
    val startOfDay = localDateTime.with(LocalTime.MIN) // min time is 00:00
    return localDateTimeToDate(startOfDay)
  }

  fun atEndOfDay(date: Date): Date {
    val localDateTime = dateToLocalDateTime(date)
    // Converting back to Date keeps only milliseconds, so the result is 23:59:59.999 local time.
    val endOfDay = localDateTime.with(LocalTime.MAX) // max time is 23:59:59.999999999
    return localDateTimeToDate(endOfDay)
  }

  private fun dateToLocalDateTime(date: Date): LocalDateTime {
    return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault())
  }

  private fun localDateTimeToDate(localDateTime: LocalDateTime): Date {
    return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant())
  }
}
