/*
 * Bridges Flutter and native code over a single method channel. onMethodCall maps each method name
 * to a helper, which usually reads or writes a preference through a new State instance and replies
 * with a value, a Boolean or a list of JSON strings. Most setters then rebuild the shown
 * notification through NotificationHelper, so a change is visible at once. The two permission
 * requests keep their MethodChannel.Result in a field and answer it later from
 * onRequestPermissionsResult, which the host activity forwards. Other calls open system settings
 * screens or query PowerManager, AlarmManager and NotificationManager.
 */
package com.valvidex.calendar.notification.calendar_notification

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.valvidex.calendar.notification.calendar_notification.alarms.CalendarEventJobService
import com.valvidex.calendar.notification.calendar_notification.alarms.TrialScheduleHelper
import com.valvidex.calendar.notification.calendar_notification.calendar.AvailableCalendar
import com.valvidex.calendar.notification.calendar_notification.calendar.CalendarProvider
import com.valvidex.calendar.notification.calendar_notification.notification.NotificationHelper
import com.valvidex.calendar.notification.calendar_notification.state.Enums
import com.valvidex.calendar.notification.calendar_notification.state.IconStyle
import com.valvidex.calendar.notification.calendar_notification.state.IndicatorShape
import com.valvidex.calendar.notification.calendar_notification.state.IndicatorStyle
import com.valvidex.calendar.notification.calendar_notification.state.IndicatorTheme
import com.valvidex.calendar.notification.calendar_notification.state.NotificationType
import com.valvidex.calendar.notification.calendar_notification.state.State
import com.valvidex.calendar.notification.calendar_notification.state.TrialStatus
import com.valvidex.calendar.notification.calendar_notification.state.WeekStart

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * Separate codes let the two permission results be told apart. They must also differ from any
 * other codes used with the same activity, because onRequestPermissionsResult routes by code
 * alone.
 */
const val READ_CALENDAR_PERMISSION_REQUEST_CODE = 1231
const val SHOW_NOTIFICATIONS_PERMISSION_REQUEST_CODE = 1234

/**
 * context is the one given to register. Helpers that must show a screen walk it down to an
 * Activity with getActivityContext.
 */
class NotificationPlugin(private val context: Context) :
    MethodChannel.MethodCallHandler,
    PluginRegistry.RequestPermissionsResultListener {

    /**
     * Each field holds the Result until the matching permission answer arrives. A newer request
     * overwrites the stored Result, and only the stored one is answered.
     */
    private var readCalendarRequestResult: MethodChannel.Result? = null
    private var showNotificationsRequestResult: MethodChannel.Result? = null


    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "requestReadCalendarPermission" -> {
                // The Result is stored before the request is made, so both the immediate "already
                // granted" reply and the later permission callback can reach it.
                readCalendarRequestResult = result
                requestReadCalendarPermission(context)
            }
            "requestShowNotificationsPermission" -> {
                showNotificationsRequestResult = result
                requestShowNotificationsPermission(context)
            }
            "hasReadCalendarPermission" -> result.success(hasReadCalendarPermission(context))
            "hasShowNotificationsPermission" -> result.success(hasShowNotificationsPermission(context))
            "getAvailableCalendars" -> result.success(getAvailableCalendars(context))
            "addCalendar" -> result.success(addCalendar(context, call))
            "getAddedCalendars" -> result.success(getAddedCalendars(context))
            "removeCalendar" -> result.success(removeCalendar(context, call))
            "setNotificationType" -> result.success(setNotificationType(context, call))
            "getNotificationType" -> result.success(getNotificationType(context))
            "setShowWeekNumbers" -> result.success(setShowWeekNumbers(context, call))
            "getShowWeekNumbers" -> result.success(getShowWeekNumbers(context))
            "setShowWeekAgendaEvents" -> result.success(setShowWeekAgendaEvents(context, call))
            "getShowWeekAgendaEvents" -> result.success(getShowWeekAgendaEvents(context))
            "weekNumber" -> result.success(getWeekNumber(context))
            "setTrialStatus" -> result.success(setTrialStatus(context, call))
            "getTrialStatus" -> result.success(getTrialStatus(context))
            "getTrialStatusStartDate" -> result.success(getTrialStatusStartDate(context))
            "getTrialMaxDuration" -> result.success(120)
            "getIsPremium" -> result.success(getIsPremium(context))
            "setIsPremium" -> result.success(setIsPremium(context, call))
            "setIndicatorShape" -> result.success(setIndicatorShape(context, call))
            "getIndicatorShape" -> result.success(getIndicatorShape(context))
            "setIndicatorStyle" -> result.success(setIndicatorStyle(context, call))
            "getIndicatorStyle" -> result.success(getIndicatorStyle(context))
            "setIndicatorTheme" -> result.success(setIndicatorTheme(context, call))
            "getIndicatorTheme" -> result.success(getIndicatorTheme(context))
            "getWeekStart" -> result.success(getWeekStart(context))
            "setWeekStart" -> result.success(setWeekStart(context, call))
            "setIconStyle" -> result.success(setIconStyle(context, call))
            "getIconStyle" -> result.success(getIconStyle(context))
            "getImportance" -> result.success(getImportance(context))
            "setImportance" -> result.success(setImportance(context, call))
            "getShowOnLockScreen" -> result.success(getShowOnLockScreen(context))
            "setShowOnLockScreen" -> result.success(setShowOnLockScreen(context, call))
            "updateNotification" -> result.success(handleUpdateNotification(context))
            "getMaterialColor" -> result.success(getMaterialColor(context))
            "getBoldTodayEvents" -> result.success(getBoldTodayEvents(context))
            "setBoldTodayEvents" -> result.success(setBoldTodayEvents(context, call))
            "canPostNotifications" -> result.success(canPostNotifications(context))
            "getHidePastEvents" -> result.success(getHidePastEvents(context))
            "setHidePastEvents" -> result.success(setHidePastEvents(context, call))
            "canControlNotificationVisibility" -> result.success(canControlNotificationVisibility())
            "isNotificationVisible" -> result.success(isNotificationVisible(context))
            "getShowUpcomingEvents" -> result.success(getShowUpcomingEvents(context))
            "setShowUpcomingEvents" -> result.success(setShowUpcomingEvents(context, call))
            "getHideDeclinedEvents" -> result.success(getHideDeclinedEvents(context))
            "setHideDeclinedEvents" -> result.success(setHideDeclinedEvents(context, call))
            "canScheduleAlarms" -> result.success(canScheduleAlarms(context))
            "requestCanScheduleAlarms" -> result.success(requestCanScheduleAlarms(context))
            "setupCalendarEventListener" -> result.success(setupCalendarEventListener(context))
            "requestIgnoreBatteryOptimizations" -> result.success(requestIgnoreBatteryOptimizations(context))
            "isIgnoringBatteryOptimizations" -> result.success(isIgnoringBatteryOptimizations(context))
        }
    }

    /**
     * Reports whether this package is exempt from the system's battery optimizations.
     */
    private fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * Opens the system prompt asking to exempt this app, when an Activity can be found.
     * startActivity returns before the user answers, so the reply reflects the state before the
     * choice. Dart has to call isIgnoringBatteryOptimizations again afterwards.
     */
    private fun requestIgnoreBatteryOptimizations(context: Context): Boolean {
        if (isIgnoringBatteryOptimizations(context)) return true

        val activity = getActivityContext(context)
        if (activity != null) {
            val intent = Intent()
            intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            intent.data = Uri.parse("package:${context.packageName}")
            activity.startActivity(intent)
        }
        return isIgnoringBatteryOptimizations(context)
    }

    /**
     * This and the other flag setters follow one pattern. A missing argument falls back to a
     * default (true here; false for isPremium, showWeekNumbers and showWeekAgendaEvents). The
     * value is then stored, the notification is rebuilt, and the reply is always true.
     */
    private fun setHideDeclinedEvents(context: Context, call: MethodCall): Boolean {
        val state = State(context)
        val v = call.argument<Boolean>("value") ?: true

        state.hideDeclinedEvents = v
        NotificationHelper.updateNotification(context)
        return true
    }

    private fun getHideDeclinedEvents(context: Context): Boolean {
        Log.d("not", "getting hideDeclinedEvents")
        val state = State(context)
        return state.hideDeclinedEvents
    }

    private fun getShowUpcomingEvents(context: Context): Boolean {
        val state = State(context)
        return state.showUpcomingEvents
    }

    private fun setShowUpcomingEvents(context: Context, call: MethodCall): Boolean {
        val state = State(context)
        val v = call.argument<Boolean>("value") ?: true

        state.showUpcomingEvents = v
        NotificationHelper.updateNotification(context)
        return true
    }

    /**
     * True only on devices below API 33.
     */
    private fun canControlNotificationVisibility(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
    }

    private fun setHidePastEvents(context: Context, call: MethodCall): Boolean {
        val state = State(context)
        val v = call.argument<Boolean>("value") ?: true

        state.hidePastEvents = v
        NotificationHelper.updateNotification(context)
        return true
    }

    private fun getHidePastEvents(context: Context): Boolean {
        val state = State(context)
        return state.hidePastEvents
    }

    private fun setBoldTodayEvents(context: Context, call: MethodCall): Boolean {
        val state = State(context)
        val v = call.argument<Boolean>("value") ?: true

        state.boldTodayEvents = v
        NotificationHelper.updateNotification(context)
        return true
    }

    private fun getBoldTodayEvents(context: Context): Boolean {
        val state = State(context)
        return state.boldTodayEvents
    }

    /**
     * Any failure to get or query NotificationManager is reported as notifications being enabled.
     */
    private fun canPostNotifications(context: Context): Boolean {
        return try {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.areNotificationsEnabled()
        } catch (_: Exception) {
            true
        }
    }

    /**
     * Returns the resolved themedIndicator color as lowercase hex without padding, e.g. 0xFF3366CC
     * becomes "ff3366cc". Leading zeros are dropped, so an alpha below 0x10 gives fewer than eight
     * digits.
     */
    private fun getMaterialColor(context: Context): String {
        val themedIndicatorColor = ContextCompat.getColor(context, R.color.themedIndicator)
        return Integer.toHexString(themedIndicatorColor)
    }

    /**
     * Schedules the same job MainActivity schedules at startup and replies with a fixed 0.
     */
    private fun setupCalendarEventListener(context: Context): Int {
        CalendarEventJobService.scheduleJob(context)
        return 0
    }

    private fun handleUpdateNotification(context: Context): Boolean {
        NotificationHelper.updateNotification(context)
        Log.d("not", "update notification")
        return true
    }

    private fun setIsPremium(context: Context, call: MethodCall): Boolean {
        val state = State(context)
        val v = call.argument<Boolean>("isPremium") ?: false

        state.isPremium = v
        Log.d("not", "setting isPremium")
        NotificationHelper.updateNotification(context)
        return true
    }

    private fun getIsPremium(context: Context): Boolean {
        Log.d("not", "getting isPremium")
        return State(context).isPremium
    }

    private fun setShowOnLockScreen(context: Context, call: MethodCall): Boolean {
        val state = State(context)
        // A missing "onLockScreen" argument stores true.
        val v = call.argument<Boolean>("onLockScreen") ?: true

        state.showOnLockScreen = v
        Log.d("not", "setting showOnLockScreen")
        NotificationHelper.updateNotification(context)
        return true
    }

    private fun getShowOnLockScreen(context: Context): Boolean {
        Log.d("not", "getting showOnLockScreen")
        return State(context).showOnLockScreen
    }

    private fun isNotificationVisible(context: Context): Boolean {
        return NotificationHelper.isNotificationVisible(context)
    }

    private fun setImportance(context: Context, call: MethodCall): Boolean {
        // When no importance is given, IMPORTANCE_HIGH is stored. This setter calls
        // resetNotification, whereas the other setters call updateNotification.
        val importance = call.argument<Int>("importance") ?: NotificationManager.IMPORTANCE_HIGH

        Log.d("not", "setting setImportance($importance)")
        State(context).importance = importance
        NotificationHelper.resetNotification(context)
        return true
    }

    private fun getImportance(context: Context): Int {
        val importance = State(context).importance
        Log.d("not", "getting getImportance($importance)")
        return importance
    }

    /**
     * Unlike most setters, this replies with the stored icon-style number, which is the FULL_DATE
     * mapping when no argument was sent.
     */
    private fun setIconStyle(context: Context, call: MethodCall): Int {
        Log.d("not", "setting setIconStyle")
        val iconStyle =
            call.argument<Int>("iconStyle") ?: Enums.IconStyleMapper.mapFrom(IconStyle.FULL_DATE)

        val state = State(context)
        state.iconStyle = iconStyle
        NotificationHelper.updateNotification(context)
        return iconStyle
    }

    private fun getIconStyle(context: Context): Int {
        Log.d("not", "getting getIconStyle")
        val state = State(context)
        return state.iconStyle
    }

    /**
     * The stored type decides the next step: NONE hides the notification and any other type shows
     * it. A missing "type" argument counts as NONE, so it hides the notification.
     */
    private fun setNotificationType(context: Context, call: MethodCall): Boolean {
        val notificationType =
            call.argument<Int>("type")
                ?: Enums.NotificationTypeMapper.mapFrom(NotificationType.NONE)
        Log.d("not", "notification type was set to $notificationType")
        val state = State(context)
        state.notificationType = notificationType

        if (notificationType == Enums.NotificationTypeMapper.mapFrom(NotificationType.NONE)) {
            NotificationHelper.hideNotification(context)
        } else {
            NotificationHelper.showNotification(context)
        }
        return true
    }

    private fun getNotificationType(context: Context): Int {
        val notificationType = State(context).notificationType

        // Only the reported value changes here, never the stored type. A user who is not premium
        // and whose trial is expired gets MONTH in place of a stored AGENDA, HYBRID or
        // SIDE_BY_SIDE. NONE and MONTH pass through unchanged.
        if (!State(context).isPremium
            && State(context).trialStatus == Enums.TrialStatusMapper.mapFrom(TrialStatus.EXPIRED)
            && (notificationType == Enums.NotificationTypeMapper.mapFrom(NotificationType.AGENDA)
                    || notificationType == Enums.NotificationTypeMapper.mapFrom(
                NotificationType.HYBRID
            )
                    || notificationType == Enums.NotificationTypeMapper.mapFrom(
                NotificationType.SIDE_BY_SIDE
            ))
        ) {
            return Enums.NotificationTypeMapper.mapFrom(NotificationType.MONTH)
        }
        return notificationType
    }


    /**
     * The int setters here and below store the mapper's number for a default value when the
     * argument is missing: SOLID style, BLACK theme, SUNDAY week start and SQUARE shape.
     */
    private fun setIndicatorStyle(context: Context, call: MethodCall): Boolean {
        val style =
            call.argument<Int>("style")
                ?: Enums.IndicatorStyleMapper.mapFrom(IndicatorStyle.SOLID)

        Log.d("not", "setting setIndicatorStyle=$style")
        val state = State(context)
        state.indicatorStyle = style
        NotificationHelper.updateNotification(context)
        return true
    }

    private fun getIndicatorStyle(context: Context): Int {
        Log.d("not", "getting getIndicatorStyle")
        val state = State(context)
        return state.indicatorStyle
    }

    private fun setIndicatorTheme(context: Context, call: MethodCall): Boolean {
        val theme =
            call.argument<Int>("theme")
                ?: Enums.IndicatorThemeMapper.mapFrom(IndicatorTheme.BLACK)

        Log.d("not", "setting setIndicatorTheme=$theme")
        val state = State(context)
        state.indicatorTheme = theme
        NotificationHelper.updateNotification(context)
        return true
    }

    private fun getIndicatorTheme(context: Context): Int {
        Log.d("not", "getting getIndicatorTheme")
        val state = State(context)
        return state.indicatorTheme
    }


    /**
     * Reads the "value" key, unlike the other int setters. The stored week start feeds
     * DateHelper's week numbers and day order.
     */
    private fun setWeekStart(context: Context, call: MethodCall): Boolean {
        val weekStart = call.argument<Int>("value")
            ?: Enums.WeekStartMapper.mapFrom(WeekStart.SUNDAY)

        Log.d("not", "setting setWeekStart=$weekStart")
        val state = State(context)
        state.weekStart = weekStart
        NotificationHelper.updateNotification(context)
        return true
    }

    private fun getWeekStart(context: Context): Int {
        Log.d("not", "getting getWeekStart")
        val state = State(context)
        return state.weekStart
    }


    private fun setIndicatorShape(context: Context, call: MethodCall): Boolean {
        val shape =
            call.argument<Int>("shape")
                ?: Enums.IndicatorShapeMapper.mapFrom(IndicatorShape.SQUARE)

        Log.d("not", "setting setIndicatorShape=$shape")
        val state = State(context)
        state.indicatorShape = shape
        NotificationHelper.updateNotification(context)
        return true
    }

    private fun getIndicatorShape(context: Context): Int {
        Log.d("not", "getting getIndicatorShape")
        val state = State(context)
        return state.indicatorShape
    }


    private fun getTrialStatus(context: Context): Int {
        Log.d("not", "getting getTrialStatus")
        val state = State(context)
        return state.trialStatus
    }

    /**
     * ACTIVE records the current time as the trial start and calls TrialScheduleHelper.schedule,
     * but only when the stored start is 0. A repeated ACTIVE therefore keeps the first start.
     * AVAILABLE and EXPIRED reset the start to 0 and cancel the schedule. Any other number is
     * stored without touching the start or the schedule.
     */
    private fun setTrialStatus(context: Context, call: MethodCall): Boolean {
        val trialStatus =
            call.argument<Int>("status")
                ?: Enums.TrialStatusMapper.mapFrom(TrialStatus.AVAILABLE)

        Log.d("not", "setting setTrialStatus=$trialStatus")
        val state = State(context)
        state.trialStatus = trialStatus
        if (trialStatus == Enums.TrialStatusMapper.mapFrom(TrialStatus.ACTIVE)) {
            if (state.getTrialStatusStartDate == 0L) {
                state.getTrialStatusStartDate = System.currentTimeMillis()
                TrialScheduleHelper.schedule(context)
            }
        } else if (trialStatus == Enums.TrialStatusMapper.mapFrom(TrialStatus.AVAILABLE)) {
            state.getTrialStatusStartDate = 0L
            TrialScheduleHelper.cancel(context)
        } else if (trialStatus == Enums.TrialStatusMapper.mapFrom(TrialStatus.EXPIRED)) {
            state.getTrialStatusStartDate = 0L
            TrialScheduleHelper.cancel(context)
        }
        NotificationHelper.updateNotification(context)
        return true
    }

    /**
     * A value of 0 means no trial start is recorded.
     */
    private fun getTrialStatusStartDate(context: Context): Long {
        Log.d("not", "getting getTrialStatusStartDate")
        val state = State(context)
        return state.getTrialStatusStartDate
    }

    private fun getWeekNumber(context: Context): Int {
        return DateHelper.getWeekNumber(context)
    }

    private fun setShowWeekNumbers(context: Context, call: MethodCall): Boolean {
        val show = call.argument<Boolean>("value") ?: false
        Log.d("not", "setting setShowWeekNumbers=$show")
        val state = State(context)
        state.showWeekNumbers = show
        NotificationHelper.updateNotification(context)
        return true
    }

    private fun getShowWeekNumbers(context: Context): Boolean {
        Log.d("not", "getting getShowWeekNumbers")
        val state = State(context)
        return state.showWeekNumbers
    }

    private fun setShowWeekAgendaEvents(context: Context, call: MethodCall): Boolean {
        val show = call.argument<Boolean>("value") ?: false
        Log.d("not", "setting showWeekAgendaEvents=$show")
        val state = State(context)
        state.showWeekAgendaEvents = show
        NotificationHelper.updateNotification(context)
        return true
    }

    private fun getShowWeekAgendaEvents(context: Context): Boolean {
        Log.d("not", "getting showWeekAgendaEvents")
        val state = State(context)
        return state.showWeekAgendaEvents
    }

    /**
     * Parses the "calendar" JSON into an AvailableCalendar with Gson. Replies with the whole list
     * returned by State.addCalendar, each entry serialized back to JSON.
     */
    private fun addCalendar(context: Context, call: MethodCall): List<String> {
        val json = call.argument<String>("calendar") ?: ""

        val state = State(context)
        val calendar = Gson().fromJson(json, AvailableCalendar::class.java)
        val list = state.addCalendar(calendar)

        NotificationHelper.updateNotification(context)
        return list.map { Gson().toJson(it) }
    }

    /**
     * The "id" argument goes to State.removeCalendar as given. The reply is the list State
     * returns, as JSON strings.
     */
    private fun removeCalendar(context: Context, call: MethodCall): List<String> {
        val json = call.argument<String>("id") ?: ""
        val state = State(context)
        val list = state.removeCalendar(json)

        NotificationHelper.updateNotification(context)
        return list.map { Gson().toJson(it) }
    }

    private fun getAddedCalendars(context: Context): List<String> {
        val state = State(context)
        val list = state.getAddedCalendars()
        Log.d("not", "List of calendars: $list")
        return list.map { Gson().toJson(it) }
    }

    /**
     * Queries the device calendars through CalendarProvider on every call, which needs
     * READ_CALENDAR. Each calendar is sent as one JSON string.
     */
    private fun getAvailableCalendars(context: Context): List<String> {
        val calendarProvider = CalendarProvider(context)
        val availableCalendars = calendarProvider.getAvailableCalendars()

        val mappedCalendars = mutableListOf<String>()
        for (calendar in availableCalendars) {
            val json = Gson().toJson(calendar)
            mappedCalendars.add(json)
        }
        return mappedCalendars
    }

    /**
     * When the permission is already granted, the stored Result is answered true at once.
     * Otherwise the answer comes later from onRequestPermissionsResult.
     */
    private fun requestReadCalendarPermission(context: Context) {
        if (!hasReadCalendarPermission(context)) {
            val activity = getActivityContext(context)
            if (activity != null) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.READ_CALENDAR),
                    READ_CALENDAR_PERMISSION_REQUEST_CODE
                )
            }
        } else {
            readCalendarRequestResult?.success(true)
        }
    }


    /**
     * Below API 33 there is no runtime permission for notifications, so the Result is answered
     * true at once. From API 33 it follows the same pattern as the calendar request.
     */
    private fun requestShowNotificationsPermission(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasShowNotificationsPermission(context)) {
                val activity = getActivityContext(context)
                if (activity != null) {
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        SHOW_NOTIFICATIONS_PERMISSION_REQUEST_CODE
                    )
                }
            } else {
                showNotificationsRequestResult?.success(true)
            }
        } else {
            showNotificationsRequestResult?.success(true)
        }
    }


    private fun hasShowNotificationsPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    /**
     * Below API 33 exact alarms are reported as allowed without asking AlarmManager. From API 33
     * canScheduleExactAlarms decides.
     */
    private fun canScheduleAlarms(context: Context): Boolean {
        val canScheduleAlarms: Boolean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            Log.d(
                "abcde",
                "Can schedule alarms because AlarmManager says so: ${alarmManager.canScheduleExactAlarms()}"
            )
            canScheduleAlarms = alarmManager.canScheduleExactAlarms()
        } else {
            Log.e("abcde", "Can schedule alarms because < 33")
            canScheduleAlarms = true
        }
        return canScheduleAlarms
    }

    /**
     * Opens the exact-alarm settings screen on API 33 and later when an Activity is found. The
     * reply carries no result, so Dart has to check canScheduleAlarms afterwards.
     */
    private fun requestCanScheduleAlarms(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val intent = Intent()
            intent.action = Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
            val activity = getActivityContext(context)
            if (activity != null) {
                activity.startActivity(intent)
            }
        }

        return ""
    }

    private fun hasReadCalendarPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_CALENDAR
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Unwraps ContextWrapper layers through baseContext until an Activity is reached. Returns null
     * when the chain ends at a context that is neither, such as the base of an Application.
     */
    private fun getActivityContext(flutterViewContext: Context): Activity? {
        var context: Context? = flutterViewContext

        while (context !is Activity && context is ContextWrapper) {
            context = context.baseContext
        }

        return context as? Activity
    }

    /**
     * Answers the Result stored for the request code with whether the first permission was
     * granted. An empty grantResults, as when the request is interrupted, counts as denied.
     * Returns true only for a grant with a known code; denials and unknown codes return false.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        when (requestCode) {
            READ_CALENDAR_PERMISSION_REQUEST_CODE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    readCalendarRequestResult?.success(true)
                } else {
                    readCalendarRequestResult?.success(false)
                    return false
                }
            }
            SHOW_NOTIFICATIONS_PERMISSION_REQUEST_CODE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showNotificationsRequestResult?.success(true)
                } else {
                    showNotificationsRequestResult?.success(false)
                    return false
                }
            }
            else -> {
                return false
            }
        }
        return true
    }


    companion object {
        /**
         * This name must match the channel name used on the Dart side, or calls never reach this
         * handler.
         */
        private const val CHANNEL_NAME = "com.valvidex.calendar/notification"
        /**
         * Held in the companion so the channel stays referenced after register returns. Each
         * register call replaces it, along with its handler, with a new plugin.
         */
        private lateinit var channel: MethodChannel

        fun register(context: Context, flutterEngine: FlutterEngine): NotificationPlugin {
            channel = MethodChannel(
                flutterEngine.dartExecutor.binaryMessenger,
                CHANNEL_NAME
            )
            val plugin = NotificationPlugin(context)
            channel.setMethodCallHandler(plugin)
            return plugin
        }
    }
}
