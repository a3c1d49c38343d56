// Stand-in for the device's calendar provider (authority com.android.calendar), which a JVM run
// does not have. It keeps the calendars and events inserted through ContentResolver in an
// in-memory SQLite database and answers the Calendars query and the Instances-by-day query
// (instances/whenbyday/<startDay>/<endDay>). Each event is one instance: recurrence rules and
// attendee rows are not kept; selfAttendeeStatus is a column of the event.
package com.android.providers.calendar

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import java.util.TimeZone

class DeviceCalendarProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE Calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT, " +
                "calendar_color INTEGER, calendar_access_level INTEGER DEFAULT 700, account_name TEXT, " +
                "calendar_timezone TEXT, visible INTEGER DEFAULT 1, sync_events INTEGER DEFAULT 1)"
        )
        db.execSQL(
            "CREATE TABLE Events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, " +
                "description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, " +
                "allDay INTEGER DEFAULT 0, eventColor INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, " +
                "selfAttendeeStatus INTEGER DEFAULT 0, startDay INTEGER, endDay INTEGER)"
        )
        db.execSQL(
            "CREATE VIEW Instances AS SELECT e._id AS _id, e._id AS event_id, e.dtstart AS begin, " +
                "e.dtend AS \"end\", e.startDay, e.endDay, e.title, e.description, e.eventTimezone, " +
                "e.allDay, e.eventColor, e.deleted, e.selfAttendeeStatus, e.calendar_id, " +
                "c.calendar_displayName, c.calendar_color, c.calendar_access_level, c.account_name, " +
                "c.calendar_timezone, c.visible, c.sync_events " +
                "FROM Events e JOIN Calendars c ON e.calendar_id = c._id"
        )
        return true
    }

    private fun table(uri: Uri): String = when (uri.pathSegments.firstOrNull()) {
        "calendars" -> "Calendars"
        "events" -> "Events"
        else -> throw IllegalArgumentException("Unknown URI $uri")
    }

    /**
     * The local Julian day of an instant; all-day events are read in UTC, as the provider does.
     */
    private fun julianDay(millis: Long, allDay: Boolean): Long {
        val zone = if (allDay) TimeZone.getTimeZone("UTC") else TimeZone.getDefault()
        return Math.floorDiv(millis + zone.getOffset(millis), 86_400_000L) + 2_440_588L
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values ?: ContentValues())
        val table = table(uri)
        if (table == "Events") {
            val allDay = row.getAsInteger("allDay") == 1
            val startDay = julianDay(row.getAsLong("dtstart"), allDay)
            row.put("startDay", startDay)
            // An instance that ends exactly at midnight ends on the day before, at 24:00.
            row.put("endDay", maxOf(startDay, julianDay(row.getAsLong("dtend") - 1, allDay)))
        }
        val id = db.insertOrThrow(table, null, row)
        context?.contentResolver?.notifyChange(uri, null)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor {
        val segments = uri.pathSegments
        if (segments.firstOrNull() != "instances") {
            return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)
        }
        // An instance is on the asked days when it starts by the last one and ends by the first.
        val where = "startDay<=? AND endDay>=?" + (selection?.let { " AND ($it)" } ?: "")
        val args = arrayOf(segments[3], segments[2]) + (selectionArgs ?: emptyArray())
        return db.query("Instances", projection, where, args, null, null, sortOrder)
    }

    // The app only reads the calendar: changes other than inserts are not kept here (an update
    // would also leave an event's stored start and end days behind).
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("update is not kept by this stand-in")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("delete is not kept by this stand-in")

    override fun getType(uri: Uri): String? = null
}
