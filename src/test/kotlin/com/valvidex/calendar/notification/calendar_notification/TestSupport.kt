package com.valvidex.calendar.notification.calendar_notification

import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import com.android.providers.calendar.DeviceCalendarProvider
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric

const val CHANNEL = "com.valvidex.calendar/notification"

/** Plays the Dart side: one call on the channel, answered synchronously. */
fun MainActivity.dart(method: String, vararg args: Pair<String, Any?>): Any? {
    var answer: Any? = NO_ANSWER
    val result = object : MethodChannel.Result {
        override fun success(result: Any?) {
            answer = result
        }
    }
    val call = MethodCall(method, if (args.isEmpty()) null else mapOf(*args))
    assertTrue(flutterEngine!!.dartExecutor.binaryMessenger.invokeMethod(CHANNEL, call, result))
    return answer
}

val NO_ANSWER = Any()

fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Registers the calendar-provider stand-in and gives it one calendar; returns its id. */
fun addDeviceCalendar(context: Context, name: String = "Work", visible: Int = 1): Long {
    Robolectric.setupContentProvider(DeviceCalendarProvider::class.java, CalendarContract.AUTHORITY)
    val values = ContentValues().apply {
        put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name)
        put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF2196F3.toInt())
        put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.org")
        put(CalendarContract.Calendars.VISIBLE, visible)
    }
    val uri = context.contentResolver.insert(CalendarContract.Calendars.CONTENT_URI, values)!!
    return uri.lastPathSegment!!.toLong()
}

fun addDeviceEvent(
    context: Context, calendarId: Long, title: String, begin: Long, end: Long,
    allDay: Boolean = false, attendeeStatus: Int = 0
) {
    val values = ContentValues().apply {
        put(CalendarContract.Events.CALENDAR_ID, calendarId)
        put(CalendarContract.Events.TITLE, title)
        put(CalendarContract.Events.DTSTART, begin)
        put(CalendarContract.Events.DTEND, end)
        put(CalendarContract.Events.ALL_DAY, if (allDay) 1 else 0)
        put(CalendarContract.Events.SELF_ATTENDEE_STATUS, attendeeStatus)
    }
    context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
}
