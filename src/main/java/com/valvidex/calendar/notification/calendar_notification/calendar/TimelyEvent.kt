/*
 * Holds one calendar event's fields and works out which day numbers the event covers.
 * numberOfJulianDays counts the days an event spans. eventFits tells whether a given day number
 * falls within the event: all-day events are measured from begin and end through DateHelper, while
 * timed events use the precomputed localStartDay and localEndDay. equals and hashCode cover the
 * same seventeen fields, so two instances match only when every field matches.
 */
package com.valvidex.calendar.notification.calendar_notification.calendar

import com.valvidex.calendar.notification.calendar_notification.DateHelper
import java.util.GregorianCalendar

open class TimelyEvent {
    var displayName: String?= null

    var title: String? = null
    var description: String? = null
    /**
     * Epoch milliseconds: the agenda's past-event filter compares end with
     * Instant.now().toEpochMilli(), and both values go to DateHelper.toUtcFromMilli here.
     */
    var begin: Long = 0
    var end: Long = 0
    /**
     * Compared directly with the julianDay argument of eventFits, and only for timed events; the
     * all-day branch ignores both.
     */
    var localStartDay: Long = 0
    var localEndDay: Long = 0
    var eventTimeZone: String? = null
    var calendarTimeZone: String? = null
    var allDay: Boolean = false
    var calendarColor: Int = 0
    var eventColor: Int = 0
    var eventId: Long = 0
    var id: Int = 0
    var accountName: String? = null
    var calendarId: String = ""
    var attendingEventStatus: Int = 0

    /**
     * An end exactly one calendar day after begin is counted as 1 before the day difference is
     * taken, even though begin and end lie on different days. Otherwise the count is inclusive:
     * begin on day 100 and end on day 102 gives 1 + 2 = 3.
     */
    fun numberOfJulianDays(): Long {
        val beginJulianDay = DateHelper.getJulianDay(begin)
        val endJulianDay = DateHelper.getJulianDay(end)
        val calendarBegin1DayApart = DateHelper.toUtcFromMilli(begin)
        calendarBegin1DayApart.add(GregorianCalendar.DAY_OF_MONTH, 1)
        val calendarEnd = DateHelper.toUtcFromMilli(end)
        if (calendarBegin1DayApart.timeInMillis == calendarEnd.timeInMillis) {
            return 1L
        }
        return if (beginJulianDay == endJulianDay) {
            1L
        } else 1 + (endJulianDay - beginJulianDay)
    }

    fun eventFits(julianDay: Long): Boolean {
        if (allDay) {
            // The end is pulled back one minute, so an end lying exactly at the start of a day
            // resolves to the day before it.
            val calendarEnd = DateHelper.toUtcFromMilli(end)
            calendarEnd.add(GregorianCalendar.MINUTE, -1)
            CalendarProvider.log("Event title: $title on julianDay: $julianDay")
            val startJulianDay = DateHelper.convertToJulianDay(begin)
            var endJulianDay = DateHelper.getJulianDay(calendarEnd.timeInMillis)
            val daysBetweenAllDay = DateHelper.daysBetweenDates(begin, end)
            CalendarProvider.log("daysBetween: $daysBetweenAllDay")
            // When the start day equals the absolute difference of the adjusted end day and
            // daysBetweenDates, the event is handled as a single day: it fits its start day at
            // once, and otherwise the end day is lowered by one. Trace: start 100, adjusted end
            // 101 and daysBetween 1 give |101 - 1| = 100, so endJulianDay becomes 100 and only day
            // 100 matches.
            if (startJulianDay == Math.abs(endJulianDay - daysBetweenAllDay)) {
                if (julianDay == startJulianDay) {
                    CalendarProvider.log("Julian day matches julian start day, single day event $julianDay")
                    return true
                }
                endJulianDay -= 1L
            }
            if (julianDay == startJulianDay) {
                CalendarProvider.log("Julian day matches julian start day $julianDay")
                return true
            }
            // The start day was handled above, so this covers the days after it, up to and
            // including endJulianDay, the event's last day.
            return startJulianDay + 1L <= julianDay && julianDay <= endJulianDay
        } else {
            // Both local days count: localStartDay 10 and localEndDay 12 accept days 10, 11 and 12
            // and nothing else.
            if (julianDay == localStartDay || julianDay == localEndDay) {
                return true
            }
            // Covers only the days strictly between start and end, since both ends were accepted
            // above.
            if (julianDay < localEndDay && localStartDay + 1L <= julianDay) {
                return true
            }
            return false
        }
    }

    override fun toString(): String {
        return "TimelyEvent(id=$id, displayName=$displayName, title=$title, description=$description, begin=$begin, end=$end, localStartDay=$localStartDay, localEndDay=$localEndDay, eventTimeZone=$eventTimeZone, calendarTimeZone=$calendarTimeZone, allDay=$allDay, calendarColor=$calendarColor, eventColor=$eventColor, eventId=$eventId, accountName=$accountName, calendarId='$calendarId, attendingEventStatus=$attendingEventStatus')"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because javaClass is compared rather than tested with is, an instance of a subclass
        // never equals a plain TimelyEvent, even with identical fields.
        if (javaClass != other?.javaClass) return false

        other as TimelyEvent

        if (id != other.id) return false
        if (displayName != other.displayName) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (begin != other.begin) return false
        if (end != other.end) return false
        if (localStartDay != other.localStartDay) return false
        if (localEndDay != other.localEndDay) return false
        if (eventTimeZone != other.eventTimeZone) return false
        if (calendarTimeZone != other.calendarTimeZone) return false
        if (allDay != other.allDay) return false
        if (calendarColor != other.calendarColor) return false
        if (eventColor != other.eventColor) return false
        if (eventId != other.eventId) return false
        if (accountName != other.accountName) return false
        if (calendarId != other.calendarId) return false
        if (attendingEventStatus != other.attendingEventStatus) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the fields that equals compares, in the same order, with the usual 31 multiplier.
        // Nullable strings use Kotlin's Any?.hashCode, which gives 0 for null, so unset fields
        // never throw.
        var result = id.hashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + begin.hashCode()
        result = 31 * result + end.hashCode()
        result = 31 * result + localStartDay.hashCode()
        result = 31 * result + localEndDay.hashCode()
        result = 31 * result + eventTimeZone.hashCode()
        result = 31 * result + calendarTimeZone.hashCode()
        result = 31 * result + allDay.hashCode()
        result = 31 * result + calendarColor.hashCode()
        result = 31 * result + eventColor.hashCode()
        result = 31 * result + eventId.hashCode()
        result = 31 * result + accountName.hashCode()
        result = 31 * result + calendarId.hashCode()
        result = 31 * result + attendingEventStatus.hashCode()
        return result
    }
}
