package com.valvidex.calendar.notification.calendar_notification

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.android.providers.calendar.DeviceCalendarProvider
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

const val CHANNEL = "com.valvidex.calendar/notification"

val NO_ANSWER = Any()

/** An error answer, as the Dart side gets it. */
data class DartError(val code: String, val message: String?, val details: Any?)

/** What the Dart side gets back from one call; [answer] stays NO_ANSWER until it is answered. */
class DartResult : MethodChannel.Result {
    var answer: Any? = NO_ANSWER

    override fun success(result: Any?) {
        answer = result
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        answer = DartError(errorCode, errorMessage, errorDetails)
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

/**
 * Base of the app's tests: the local zone is set so that it is midday now (events placed
 * relative to now stay on today), and the calendar-provider stand-in is installed.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var app: MainActivity
    val context: Context get() = RuntimeEnvironment.getApplication()
    private val zone = TimeZone.getDefault()

    @Before
    fun middayAndProvider() {
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC"))[Calendar.HOUR_OF_DAY]
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", 12 - utcHour)))
        installCalendarProvider()
    }

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    fun start(): MainActivity = startApp().also { app = it }

    fun grant(vararg permissions: String) = shadowOf(context as Application).grantPermissions(*permissions)

    /** Local time on the day [days] from today. */
    fun at(days: Int, hour: Int, minute: Int = 0): Long = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, days)
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** A calendar of the provider, added through the channel as the Dart side does; returns its id. */
    fun addedCalendar(name: String = "Work"): Long {
        grant(Manifest.permission.READ_CALENDAR)
        val id = addDeviceCalendar(context, name)
        val json = (app.dart("getAvailableCalendars") as List<*>).first { it.toString().contains(name) }
        app.dart("addCalendar", "calendar" to json)
        return id
    }

    val notificationManager get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val alarmManager get() = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun expanded(): View = posted()!!.bigContentView.apply(context, FrameLayout(context))

    @Suppress("DEPRECATION")
    fun alarmsFor(receiver: Class<*>) = shadowOf(alarmManager).scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.component?.className == receiver.name }
}

/** The app's posted notification, if any. */
fun posted(): Notification? = shadowOf(
    RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
).allNotifications.firstOrNull()

/** Lets the main looper run what was posted to it, such as a sent broadcast. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun View.all(id: Int): List<View> =
    (if (this.id == id) listOf(this) else emptyList()) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(id) } } ?: emptyList())

fun View.texts(): List<String> = all(android.R.id.text1).map { (it as TextView).text.toString() }
