/*
 * Reads the device calendar through CalendarContract and turns event instances into TimelyEvent
 * objects. Each public query first checks READ_CALENDAR and returns an empty list without it.
 * Otherwise it converts its times to a Julian day range and hands that range to queryDayRange.
 * That method asks the Instances-by-day URI for rows from synced, visible calendars, leaving out
 * declined invitations when the pref is on. It has process build and sort the events, then keeps
 * only those whose calendar is in the added-calendars list from State. getAvailableCalendars
 * separately lists the synced, visible calendars for the user to pick from.
 */
package com.valvidex.calendar.notification.calendar_notification.calendar

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.provider.BaseColumns
import android.provider.CalendarContract
import android.util.Log
import androidx.core.content.ContextCompat
import com.valvidex.calendar.notification.calendar_notification.DateHelper
import com.valvidex.calendar.notification.calendar_notification.state.State

open class CalendarProvider(private val context: Context) {
  companion object {
    fun log(s: String) {
      Log.d("CalendarEvent", s)
    }

    /**
     * These positions index CALENDARS_PROJECTION, not PROJECTION; PROJECTION_IS_OWNER points at
     * the access-level column.
     */
    private const val PROJECTION_ID_INDEX = 0
    private const val PROJECTION_DISPLAY_NAME_INDEX = 1
    private const val PROJECTION_COLOR = 2
    private const val PROJECTION_IS_OWNER = 3
    private const val PROJECTION_ACCOUNT_NAME = 4

    /**
     * process finds each column by name with getColumnIndex, so the order of this array does not
     * matter to it.
     */
    val PROJECTION = arrayOf(
      CalendarContract.Instances._ID,
      CalendarContract.Instances.CALENDAR_DISPLAY_NAME,
      CalendarContract.Instances.TITLE,
      CalendarContract.Instances.DESCRIPTION,
      CalendarContract.Instances.BEGIN,
      CalendarContract.Instances.END,
      CalendarContract.Instances.START_DAY,
      CalendarContract.Instances.END_DAY,
      CalendarContract.Instances.EVENT_TIMEZONE,
      CalendarContract.Instances.CALENDAR_TIME_ZONE,
      CalendarContract.Instances.ALL_DAY,
      CalendarContract.Instances.CALENDAR_COLOR,
      CalendarContract.Instances.EVENT_COLOR,
      CalendarContract.Instances.EVENT_ID,
      CalendarContract.Events.DELETED,
      CalendarContract.Instances.CALENDAR_ID,
      CalendarContract.Instances.CALENDAR_ACCESS_LEVEL,
      CalendarContract.Calendars.ACCOUNT_NAME,
      CalendarContract.Calendars.ACCOUNT_NAME,
      CalendarContract.Instances.SELF_ATTENDEE_STATUS,
    )

    /**
     * The order here must stay in step with the PROJECTION_* index constants above.
     */
    val CALENDARS_PROJECTION = arrayOf(
      BaseColumns._ID,
      CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
      CalendarContract.Calendars.CALENDAR_COLOR,
      CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
      CalendarContract.Calendars.ACCOUNT_NAME,
      CalendarContract.Calendars.VISIBLE,
      CalendarContract.Calendars.SYNC_EVENTS,
    )
  }

  fun queryEvents(startTime: Long, weeks: Int): List<TimelyEvent> {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) !=
      PackageManager.PERMISSION_GRANTED
    ) {
      return listOf()
    }

    val startAndEndLocalDates = DateHelper.getStartAndEndLocalDates(startTime, weeks)
    val startAndEndLocalJulianDays = DateHelper.getStartAndEndLocalJulianDays(startAndEndLocalDates)

    Log.d("abcde", "JulianDays 1- $startAndEndLocalJulianDays")
    return queryDayRange(startAndEndLocalJulianDays)
  }

  fun queryEventsForDay(startTime: Long): List<TimelyEvent> {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) !=
      PackageManager.PERMISSION_GRANTED
    ) {
      return listOf()
    }

    // Passing the same Julian day as start and end asks for a single day, since both ends are
    // included.
    val dateJulian = DateHelper.getJulianDay(startTime)
    return queryDayRange(dateJulian, dateJulian)
  }

  fun queryEventsForRange(startTime: Long, endTime: Long): List<TimelyEvent> {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) !=
        PackageManager.PERMISSION_GRANTED) {
      return listOf()
    }

    val startJulian = DateHelper.getJulianDay(startTime)
    // Both ends are inclusive, so instances on endTime's day are part of the result.
    val endJulian = DateHelper.getJulianDay(endTime)
    return queryDayRange(startJulian, endJulian)
  }

  fun queryEventsForPeriod(startTime: Long, numberOfDays: Int = 6): List<TimelyEvent> {
      if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) !=
        PackageManager.PERMISSION_GRANTED
    ) {
      return listOf()
    }

    val startJulian = DateHelper.getJulianDay(startTime)
    // The end day goes into an inclusive range, so the default of 6 covers seven days: a start at
    // Julian day 2460000 queries 2460000 through 2460006.
    val endJulian = startJulian + numberOfDays
    return queryDayRange(startJulian, endJulian)
  }

  // The pair's second day is the day after the range, while both days of the query are included.
  private fun queryDayRange(julianDays: Pair<Long, Long>) =
    queryDayRange(julianDays.first, julianDays.second - 1)

  private fun queryDayRange(julianStartDay: Long, julianEndDay: Long): List<TimelyEvent> {
    // The Instances-by-day URI takes the first and last Julian day as two appended path segments,
    // in that order.
    val builder = CalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon()
    ContentUris.appendId(builder, julianStartDay)
    ContentUris.appendId(builder, julianEndDay)

    // hideDeclinedEvents is read from State on each query, so a change to the pref takes effect on
    // the next call.
    val hideDeclinedEvents = State(context).hideDeclinedEvents
    // Each ? in the selection has its argument appended to selectionArgs at the same step, so the
    // two stay in the same order.
    val selection = StringBuilder()
    val selectionArgs = mutableListOf<String>()

    selection.append("sync_events=?")
    selectionArgs.add("1")

    selection.append(" AND visible=?")
    selectionArgs.add("1")

    if (hideDeclinedEvents) {
      // Declined invitations are dropped when the pref is on.
      selection.append(" AND selfAttendeeStatus!=?")
      // The declined status is an integer constant and is passed in its string form.
      selectionArgs.add(CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED.toString())
    }

    val cursor = context.contentResolver.query(
      builder.build(),
      PROJECTION,
      selection.toString(),
      selectionArgs.toTypedArray(),
      null
    )
    // process closes the cursor and returns the events sorted by begin, so the filtered list below
    // keeps that order.
    val upcomingEvents = process(cursor)

    // Events are matched to added calendars by comparing id strings: process writes calendarId
    // from an Int and getAvailableCalendars writes id from a Long, so calendar 12 gives "12" on
    // both sides.
    val addedCalendars = State(context).getAddedCalendars()
    val eventsToDisplay = mutableListOf<TimelyEvent>()
    // An event is added once for each added calendar with a matching id, so an empty list yields
    // no events and a repeated id repeats the event.
    upcomingEvents.forEach{ upcoming ->
      addedCalendars.forEach { calendar ->
        if (calendar.id == upcoming.calendarId) {
          Log.d("abcde", "Calendar: $calendar")
          Log.d("abcde", "Event: $upcoming")
          eventsToDisplay.add(upcoming)
        }
      }
    }
    return eventsToDisplay
  }

  private fun process(cursor: Cursor?): List<TimelyEvent> {
    val events = mutableListOf<TimelyEvent>()
    // A null cursor gives an empty list; the cursor is closed however the block ends.
    cursor?.use {
      // The count check keeps the do-while from reading a row from an empty cursor, where
      // moveToFirst has nothing to move to.
      if (cursor.count > 0) {
        cursor.moveToFirst()
        do {
          // Column indices are looked up by name on every row; a column missing from the result
          // gives -1.
          val id = cursor.getColumnIndex(CalendarContract.Instances._ID)
          val displayName =
            cursor.getColumnIndex(CalendarContract.Instances.CALENDAR_DISPLAY_NAME)
          val title = cursor.getColumnIndex(CalendarContract.Instances.TITLE)
          val description = cursor.getColumnIndex(CalendarContract.Instances.DESCRIPTION)
          val begin = cursor.getColumnIndex(CalendarContract.Instances.BEGIN)
          val end = cursor.getColumnIndex(CalendarContract.Instances.END)
          val startDay = cursor.getColumnIndex(CalendarContract.Instances.START_DAY)
          val endDay = cursor.getColumnIndex(CalendarContract.Instances.END_DAY)
          val eventTimeZone = cursor.getColumnIndex(CalendarContract.Instances.EVENT_TIMEZONE)
          val calendarTimeZone =
            cursor.getColumnIndex(CalendarContract.Instances.CALENDAR_TIME_ZONE)
          val allDay = cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY)
          val calendarColor = cursor.getColumnIndex(CalendarContract.Instances.CALENDAR_COLOR)
          val eventColor = cursor.getColumnIndex(CalendarContract.Instances.EVENT_COLOR)
          val eventId = cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID)
          val deleted = cursor.getColumnIndex(CalendarContract.Events.DELETED)
          val calendarId = cursor.getColumnIndex(CalendarContract.Instances.CALENDAR_ID)
          val accessLevel = cursor.getColumnIndex(CalendarContract.Instances.CALENDAR_ACCESS_LEVEL)
          val calendarAccount =
            cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME)
          val ownerAccount = cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME)
          val attendingStatus = cursor.getColumnIndex(CalendarContract.Instances.SELF_ATTENDEE_STATUS)

          // Each row is written to the debug log under the CalendarEvent tag before the deleted
          // check.
          log("+-----------------------------------------+")
          log("+                _id = " + cursor.getString(id))
          log("+           event id = " + cursor.getString(eventId))
          log("+               name = " + cursor.getString(displayName))
          log("+              title = " + cursor.getString(title))
          log("+        description = " + cursor.getString(description))
          log("+              begin = " + cursor.getString(begin))
          log("+                end = " + cursor.getString(end))
          log("+          start_day = " + cursor.getString(startDay))
          log("+            end_day = " + cursor.getString(endDay))
          log("+            all_day = " + (cursor.getInt(allDay) == 1))
          log("+          cal color = " + cursor.getInt(calendarColor))
          log("+            deleted = " + (cursor.getInt(deleted) == 1))
          log("+       event cal id = " + cursor.getInt(calendarId))
          log("+             access = " + cursor.getInt(accessLevel))
          log("+   cal account name = " + cursor.getString(calendarAccount))
          log("+ event account name = " + cursor.getString(ownerAccount))
          log("+ event attendee status = " + cursor.getString(attendingStatus))

          // Rows whose deleted flag is 1 are logged but not turned into events.
          if (cursor.getInt(deleted) != 1) {
            val event = TimelyEvent()
            event.apply {
              // Both the instance _id and the event_id are kept; the instances of a repeating
              // event share one eventId.
              this.id = cursor.getInt(id)
              this.displayName = cursor.getString(displayName)
              this.title = cursor.getString(title)
              this.description = cursor.getString(description)
              this.begin = cursor.getLong(begin)
              this.end = cursor.getLong(end)
              this.localStartDay = cursor.getLong(startDay)
              this.localEndDay = cursor.getLong(endDay)
              this.eventTimeZone = cursor.getString(eventTimeZone)
              this.calendarTimeZone = cursor.getString(calendarTimeZone)
              this.allDay = cursor.getInt(allDay) == 1
              this.calendarColor = cursor.getInt(calendarColor)
              this.eventColor = cursor.getInt(eventColor)
              this.eventId = cursor.getLong(eventId)
              this.accountName = cursor.getString(calendarAccount)
              // The calendar id is kept as a string so it can be compared with AvailableCalendar
              // ids.
              this.calendarId = cursor.getInt(calendarId).toString()
              this.attendingEventStatus = cursor.getInt(attendingStatus)
            }
            events.add(event)
          }
        } while (cursor.moveToNext())
      }
    }

    // sortBy is stable, so instances with the same begin time keep the provider's order.
    if (events.size > 1) {
      events.sortBy { it.begin }
    }
    return events
  }

  fun getAvailableCalendars(): List<AvailableCalendar> {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) !=
        PackageManager.PERMISSION_GRANTED) {
      return listOf()
    }

    val calendars = mutableListOf<AvailableCalendar>()
    val uri = CalendarContract.Calendars.CONTENT_URI
    val selection = "sync_events=? AND visible=?"
    val selectionArgs = arrayOf("1", "1")
    // The selection uses the same sync and visible filter as queryDayRange.
    val cursor = context.contentResolver.query(uri, CALENDARS_PROJECTION, selection, selectionArgs, null)

    // A null or empty cursor skips the loop and gives an empty list; the cursor is closed either
    // way.
    if (cursor != null && cursor.count > 0) {
      cursor.moveToFirst()
      do {
        val availableCalendar = AvailableCalendar()
        // The calendar id is read as a Long and stored as its decimal string.
        availableCalendar.id = cursor.getLong(PROJECTION_ID_INDEX).toString()
        availableCalendar.name = cursor.getString(PROJECTION_DISPLAY_NAME_INDEX)
        availableCalendar.color = cursor.getInt(PROJECTION_COLOR)
        // Only the owner access level counts as owning; any lower or higher level gives false.
        availableCalendar.isOwner =
          cursor.getInt(PROJECTION_IS_OWNER) == CalendarContract.Calendars.CAL_ACCESS_OWNER
        availableCalendar.accountName = cursor.getString(PROJECTION_ACCOUNT_NAME)
        calendars.add(availableCalendar)
      } while (cursor.moveToNext())
    }
    cursor?.close()

    calendars.forEach {
      Log.d("abcde", "Calendar: ${it.accountName} | ${it.id} | ${it.color} | ${it.name}")
    }
    return calendars
  }
}
