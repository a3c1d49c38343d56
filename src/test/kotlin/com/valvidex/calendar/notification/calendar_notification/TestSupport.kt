package com.valvidex.calendar.notification.calendar_notification

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.CalendarContract
import com.android.providers.calendar.DeviceCalendarProvider
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

const val CHANNEL = "com.valvidex.calendar/notification"

val NO_ANSWER = Any()

/** What the Dart side gets back from one call; [answer] stays NO_ANSWER until it is answered. */
class DartResult : MethodChannel.Result {
    var answer: Any? = NO_ANSWER

    override fun success(result: Any?) {
        answer = result
    }
}

/** Plays the Dart side: one call on the channel, with named arguments. */
fun MainActivity.send(method: String, vararg args: Pair<String, Any?>): DartResult {
    val result = DartResult()
    val call = MethodCall(method, if (args.isEmpty()) null else mapOf(*args))
    assertTrue(flutterEngine!!.dartExecutor.binaryMessenger.invokeMethod(CHANNEL, call, result))
    return result
}

fun MainActivity.dart(method: String, vararg args: Pair<String, Any?>): Any? = send(method, *args).answer

fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * The user's choice in the pending permission dialog ("allow", "deny" or anything else for a
 * cancelled dialog), delivered to the activity as the system does.
 */
fun Activity.answerPermissionDialog(choice: String) {
    val request = shadowOf(this).lastRequestedPermission
    val data = when (choice) {
        "allow", "deny" -> {
            if (choice == "allow") shadowOf(application).grantPermissions(*request.requestedPermissions)
            val result = if (choice == "allow") PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) { result })
        }
        else -> null
    }
    Activity::class.java.getDeclaredMethod(
        "dispatchActivityResult", String::class.java, Int::class.java, Int::class.java, Intent::class.java, String::class.java
    ).apply { isAccessible = true }
        .invoke(this, "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data, "answer")
}

/** Registers the calendar-provider stand-in for the calendar authority. */
fun installCalendarProvider() {
    Robolectric.setupContentProvider(DeviceCalendarProvider::class.java, CalendarContract.AUTHORITY)
}

/** Gives the provider one calendar; returns its id. */
fun addDeviceCalendar(context: Context, name: String, visible: Int = 1): Long {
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
    allDay: Boolean = false, attendeeStatus: Int = 1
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
