package com.valvidex.calendar.notification.calendar_notification

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import com.google.gson.Gson
import com.valvidex.calendar.notification.calendar_notification.alarms.TrialEndedReceiver
import com.valvidex.calendar.notification.calendar_notification.calendar.AvailableCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

class NotificationPluginTest : AppTest() {
    private fun calendars(answer: Any?) = (answer as List<*>).map { Gson().fromJson(it as String, AvailableCalendar::class.java).name }

    @Test
    fun permissionRequestsAnswerTheUsersChoice() {
        start()
        assertEquals(false, app.dart("hasReadCalendarPermission"))
        val denied = app.send("requestReadCalendarPermission")
        assertSame(NO_ANSWER, denied.answer)
        app.answerPermissionDialog("deny")
        assertEquals(false, denied.answer)

        val granted = app.send("requestReadCalendarPermission")
        app.answerPermissionDialog("allow")
        assertEquals(true, granted.answer)
        assertEquals(true, app.dart("hasReadCalendarPermission"))

        val notifications = app.send("requestShowNotificationsPermission")
        app.answerPermissionDialog("allow")
        assertEquals(true, notifications.answer)
        assertEquals(true, app.dart("hasShowNotificationsPermission"))
    }

    @Test
    fun cancelledDialogAnswersFalseAndAGrantedPermissionIsAnsweredAtOnce() {
        start()
        val cancelled = app.send("requestShowNotificationsPermission")
        app.answerPermissionDialog("cancel")
        assertEquals(false, cancelled.answer)

        grant(Manifest.permission.READ_CALENDAR)
        assertEquals(true, app.dart("requestReadCalendarPermission"))
    }

    @Test
    fun calendarsAreListedAddedAndRemoved() {
        start()
        grant(Manifest.permission.READ_CALENDAR)
        addDeviceCalendar(context, "Work")
        addDeviceCalendar(context, "Hidden", visible = 0)
        val home = addDeviceCalendar(context, "Home")
        val available = app.dart("getAvailableCalendars") as List<*>
        assertEquals(listOf("Work", "Home"), calendars(available))

        available.forEach { app.dart("addCalendar", "calendar" to it) }
        assertEquals(setOf("Work", "Home"), calendars(app.dart("getAddedCalendars")).toSet())
        assertEquals(listOf("Work"), calendars(app.dart("removeCalendar", "id" to home.toString())))
        assertEquals(listOf("Work"), calendars(app.dart("getAddedCalendars")))
    }

    @Test
    fun calendarsAreHiddenWhileTheTrialIsExpiredAndNotPremium() {
        start()
        addedCalendar()
        app.dart("setTrialStatus", "status" to 1)
        assertEquals(emptyList<String>(), app.dart("getAddedCalendars"))
        app.dart("setIsPremium", "isPremium" to true)
        assertEquals(listOf("Work"), calendars(app.dart("getAddedCalendars")))
    }

    @Test
    fun withoutPermissionNoCalendarsAreAvailable() {
        start()
        addDeviceCalendar(context, "Work")
        assertEquals(emptyList<String>(), app.dart("getAvailableCalendars"))
    }

    @Test
    fun notificationTypeShowsAndHidesTheNotification() {
        start()
        assertEquals(true, app.dart("setNotificationType", "type" to 2))
        assertEquals(true, app.dart("isNotificationVisible"))
        assertEquals(2, app.dart("getNotificationType"))

        // A missing type counts as NONE, which hides it; an update does not bring it back.
        app.dart("setNotificationType")
        assertEquals(false, app.dart("isNotificationVisible"))
        assertEquals(true, app.dart("updateNotification"))
        assertNull(posted())
    }

    @Test
    fun premiumTypesFallBackToMonthOnlyWhenTheTrialExpiredWithoutPremium() {
        start()
        app.dart("setNotificationType", "type" to 3)
        app.dart("setTrialStatus", "status" to 1)
        assertEquals(0, app.dart("getNotificationType"))
        app.dart("setIsPremium", "isPremium" to true)
        assertEquals(3, app.dart("getNotificationType"))
        app.dart("setIsPremium")
        assertEquals(false, app.dart("getIsPremium"))
        app.dart("setTrialStatus", "status" to 0)
        assertEquals(3, app.dart("getNotificationType"))
    }

    @Test
    fun displaySettingsAreStoredAndRedrawn() {
        start()
        app.dart("setNotificationType", "type" to 0)
        val settings = listOf(
            Triple("ShowWeekNumbers", "value", true), Triple("ShowWeekAgendaEvents", "value", false),
            Triple("IndicatorShape", "shape", 0), Triple("IndicatorStyle", "style", 1),
            Triple("IndicatorTheme", "theme", 7), Triple("WeekStart", "value", 2),
            Triple("IconStyle", "iconStyle", 2), Triple("BoldTodayEvents", "value", false),
            Triple("HidePastEvents", "value", false), Triple("ShowUpcomingEvents", "value", false),
            Triple("HideDeclinedEvents", "value", false), Triple("ShowOnLockScreen", "onLockScreen", false)
        )
        for ((name, key, value) in settings) {
            notificationManager.cancelAll()
            app.dart("setNotificationType", "type" to 0)
            val before = posted()
            app.dart("set$name", key to value)
            assertEquals(name, value, app.dart("get$name"))
            assertTrue(name, before !== posted())
        }
        assertEquals("#", expanded().texts().first())
        assertEquals(DateHelper.getWeekNumber(context), app.dart("weekNumber"))
    }

    @Test
    fun missingSettingArgumentsTakeTheirDefaults() {
        start()
        for (name in listOf("HidePastEvents", "BoldTodayEvents", "ShowUpcomingEvents", "HideDeclinedEvents")) {
            app.dart("set$name", "value" to false)
            app.dart("set$name")
            assertEquals(name, true, app.dart("get$name"))
        }
        app.dart("setShowWeekNumbers", "value" to true)
        app.dart("setShowWeekNumbers")
        assertEquals(false, app.dart("getShowWeekNumbers"))
        app.dart("setIndicatorShape")
        assertEquals(1, app.dart("getIndicatorShape"))
        assertEquals(0, app.dart("setIconStyle"))
        app.dart("setWeekStart", "value" to 1)
        app.dart("setWeekStart")
        assertEquals(0, app.dart("getWeekStart"))
    }

    @Test
    fun importanceRepostsTheNotificationOnItsOwnChannel() {
        start()
        app.dart("setNotificationType", "type" to 0)
        assertEquals("801911-4-1", posted()!!.channelId)

        app.dart("setImportance", "importance" to 2)
        assertEquals(2, app.dart("getImportance"))
        val channel = posted()!!.channelId
        assertEquals("801911-2-1", channel)
        assertEquals(2, notificationManager.getNotificationChannel(channel).importance)

        app.dart("setImportance")
        assertEquals(4, app.dart("getImportance"))
    }

    @Test
    fun activeTrialStartsOnceAndItsAlarmExpiresIt() {
        start()
        app.dart("setTrialStatus", "status" to 2)
        val started = app.dart("getTrialStatusStartDate") as Long
        assertTrue(System.currentTimeMillis() - started < 60_000)
        assertEquals(120, app.dart("getTrialMaxDuration"))
        @Suppress("DEPRECATION")
        assertEquals(started + 120 * 60_000, alarmsFor(TrialEndedReceiver::class.java).single().triggerAtTime)

        app.dart("setTrialStatus", "status" to 2)
        assertEquals(started, app.dart("getTrialStatusStartDate"))

        shadowOf(alarmManager).fireAlarm(alarmsFor(TrialEndedReceiver::class.java).single())
        idle()
        assertEquals(1, app.dart("getTrialStatus"))
    }

    @Test
    fun availableAndExpiredCancelTheTrial() {
        start()
        for (status in listOf(0, 1)) {
            app.dart("setTrialStatus", "status" to 2)
            app.dart("setTrialStatus", "status" to status)
            assertEquals(status, app.dart("getTrialStatus"))
            assertEquals(0L, app.dart("getTrialStatusStartDate"))
            assertEquals(emptyList<Any>(), alarmsFor(TrialEndedReceiver::class.java))
        }
    }

    @Test
    fun systemQueriesAnswerFromTheSystem() {
        start()
        assertEquals(true, app.dart("canPostNotifications"))
        shadowOf(notificationManager).setNotificationsEnabled(false)
        assertEquals(false, app.dart("canPostNotifications"))
        assertEquals(false, app.dart("canControlNotificationVisibility"))
        assertEquals("ff1976d2", app.dart("getMaterialColor"))

        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        assertEquals(false, app.dart("canScheduleAlarms"))
        assertEquals("", app.dart("requestCanScheduleAlarms"))
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(app).nextStartedActivity.action)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        assertEquals(true, app.dart("canScheduleAlarms"))

        assertEquals(false, app.dart("requestIgnoreBatteryOptimizations"))
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(app).nextStartedActivity.action)
        val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        shadowOf(power).setIgnoringBatteryOptimizations(context.packageName, true)
        assertEquals(true, app.dart("isIgnoringBatteryOptimizations"))
        assertEquals(true, app.dart("requestIgnoreBatteryOptimizations"))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
