/*
 * Builds and posts the single ongoing calendar notification. showNotification reads settings from
 * State, grants premium features when the user has purchased or has an active trial that started
 * within two hours of now, and picks the agenda, hybrid, side-by-side or six-week month layout. It
 * then builds the content text and small icon, makes sure a channel matching the importance and
 * visibility exists, posts under a fixed id and schedules a refresh. hideNotification undoes both
 * the post and the refresh, while updateNotification and resetNotification re-post only when the
 * notification is already showing. flag supplies the PendingIntent flags that the layout builders
 * also use.
 */
package com.valvidex.calendar.notification.calendar_notification.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.valvidex.calendar.notification.calendar_notification.DateHelper
import com.valvidex.calendar.notification.calendar_notification.MainActivity
import com.valvidex.calendar.notification.calendar_notification.R
import com.valvidex.calendar.notification.calendar_notification.alarms.RefreshHelper
import com.valvidex.calendar.notification.calendar_notification.calendar.CalendarProvider
import com.valvidex.calendar.notification.calendar_notification.state.Enums
import com.valvidex.calendar.notification.calendar_notification.state.NotificationType
import com.valvidex.calendar.notification.calendar_notification.state.State
import com.valvidex.calendar.notification.calendar_notification.state.TrialStatus
import java.util.Calendar
import java.util.Date

object NotificationHelper {

    /**
     * Every post reuses this id, so each showNotification call replaces the same notification and
     * never stacks a new one; it is also the prefix of every channel id.
     */
    private const val NOTIFICATION_ID = 801911


    fun showNotification(context: Context) {
        val notificationTypeInt = State(context).notificationType
        val notificationType = Enums.NotificationTypeMapper.mapTo(notificationTypeInt)
        Log.d("abcde", "Showing Notification Type: $notificationType")

        // Returning here also skips RefreshHelper.schedule, so with type NONE nothing is posted
        // and no refresh is queued.
        if (notificationType == NotificationType.NONE) return

        val showWeekNumbers = State(context).showWeekNumbers
        val isPremium = State(context).isPremium

        val trialStatusInt = State(context).trialStatus
        val trialStatusEnum = Enums.TrialStatusMapper.mapTo(trialStatusInt)
        // The trial only counts when the status is ACTIVE, a positive start time is stored and
        // that time lies within 120 minutes either side of now. For example, a start 90 minutes
        // ago passes, but a start three hours ago gives false even though the status is still
        // ACTIVE.
        val isInTrialPeriod: Boolean = if (trialStatusEnum == TrialStatus.ACTIVE) {
            val trialStartDateLong = State(context).getTrialStatusStartDate
            if (trialStartDateLong > 0) {
                val trialDateCalendar = Calendar.getInstance().apply { timeInMillis = trialStartDateLong }
                val twoHoursFromNow = Calendar.getInstance().apply { add(Calendar.MINUTE, 120) }.timeInMillis
                val twoHoursBefore = Calendar.getInstance().apply { add(Calendar.MINUTE, -120) }.timeInMillis
                val trialStartDate = trialDateCalendar.timeInMillis

                trialStartDate in twoHoursBefore..twoHoursFromNow
            } else {
                false
            }
        } else {
            false
        }


        val isAppPremium = isPremium || isInTrialPeriod

        // The first matching branch wins. Without premium access, every type falls through to the
        // month grid, and a premium user whose type has no branch here also gets the month grid.
        val remoteViews = when {
            isAppPremium && notificationType == NotificationType.AGENDA -> {
                AgendaNotification.setupRemoteViews(context)
            }

            isAppPremium && notificationType == NotificationType.HYBRID -> {
                HybridNotification.setupRemoteViews(context)
            }

            isAppPremium && notificationType == NotificationType.SIDE_BY_SIDE -> {
                SideBySideNotification.setupRemoteViews(context)
            }

            else -> {
                // Six weeks covers any month layout; isAppPremium decides whether the month's
                // toggle and prev/next buttons are shown and wired.
                MonthNotification.setupRemoteViews(context, 6, isAppPremium)
            }
        }

        // show or update the notification
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val importance = State(context).importance
        val visibility = if (State(context).showOnLockScreen) NotificationCompat.VISIBILITY_PUBLIC
        else NotificationCompat.VISIBILITY_SECRET


        // With week numbers on, the number is placed in parentheses before the date in
        // right-to-left layouts and after it otherwise, e.g. "Mon, Jan 6 (2)".
        val contentMessage: CharSequence = if (showWeekNumbers) {
            val useLayoutRtl = shouldUseLayoutRtl(context)
            if (useLayoutRtl) {
                "(" + DateHelper.getWeekNumber(context) + ") " + DateFormat.format(
                    "EEE, MMM d",
                    Date()
                )
            } else {
                DateFormat.format("EEE, MMM d", Date())
                    .toString() + " (" + DateHelper.getWeekNumber(context) + ")"
            }
        } else {
            DateFormat.format("EEE, MMM d", Date())
        }

        // An app cannot change a channel's importance once the channel exists, so each importance
        // and visibility pair gets its own channel id. For example, importance 3 with visibility 1
        // gives "801911-3-1", and changing either setting makes a new channel.
        val channelId = NOTIFICATION_ID.toString() + "-" + importance + "-" + visibility

        // create the click intent for the notification
        // clicking the notification should bring up this app or open if needed
        val channelIntent = Intent(context, MainActivity::class.java)
        // give this intent a back stack
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addNextIntentWithParentStack(channelIntent)
        // Request code 0 with FLAG_UPDATE_CURRENT means each post reuses the same pending intent,
        // with its MainActivity back stack, and does not pile up new ones.
        val channelPendingIntent: PendingIntent = stackBuilder.getPendingIntent(
            0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Configure the notification builder
        val notification = NotificationCompat
            .Builder(context, channelId).setContentTitle(context.getString(R.string.app_name))
            .setContentText(contentMessage).setSmallIcon(
                getIcon(
                    context
                )
            ).setShowWhen(false).setAutoCancel(false)  //Make this notification automatically dismissed when the user touches it - > false.
            .setOngoing(true).setOnlyAlertOnce(true) // so when data is updated don't make sound and alert again
            .setCustomBigContentView(remoteViews).setVisibility(visibility)
            .setColor(ContextCompat.getColor(context, R.color.primary))
            .setContentIntent(channelPendingIntent).build()


        // The channel must exist before notify is called, which is why this comes first.
        setupNotificationChannel(
            context,
            channelId,
            importance,
            visibility,
            manager
        )

        // notificationId is a unique int for each notification that you must define
        manager.notify(NOTIFICATION_ID, notification)

        // Schedule a auto refresh to ensure notification is displayed correctly
        RefreshHelper.schedule(context)
    }

    fun hideNotification(context: Context) {
        val mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.cancel(NOTIFICATION_ID)

        // Cancel the auto refresh as well
        RefreshHelper.cancel(context)
    }

    fun isNotificationVisible(context: Context): Boolean {
        val mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return mNotificationManager.activeNotifications.any { it.id == NOTIFICATION_ID }
    }

    private fun setupNotificationChannel(
        context: Context,
        channelId: String,
        importance: Int,
        visibility: Int,
        nm: NotificationManager
    ) {
        // An existing channel is left untouched, so the description, badge, lights, vibration and
        // DND settings below apply only when the channel is first created.
        val channelExists: Boolean = nm.notificationChannels.any { it.id == channelId }
        if (channelExists) return

        nm.createNotificationChannel(
            NotificationChannel(
                channelId,
                context.getString(R.string.channel_title),
                importance
            ).apply {
                description = context.getString(R.string.channel_description)
                setShowBadge(false)
                enableLights(false)
                enableVibration(false)
                setBypassDnd(true)
                lockscreenVisibility = visibility
            }
        )
    }

    fun updateNotification(context: Context) {
        // A hidden notification stays hidden; this only redraws one that is currently active.
        if (isNotificationVisible(context)) showNotification(context)
    }

    fun resetNotification(context: Context) {
        // The toggle prefs are cleared even when the notification is not showing. When it is
        // showing, the hide and show pair cancels the refresh and then schedules it again.
        State(context).resetCalendarTogglePrefs()
        if (isNotificationVisible(context)) {
            hideNotification(context)
            showNotification(context)
        }
    }

    /**
     * Android 12 (S) and later require an explicit mutability flag, and MUTABLE is chosen there.
     * Older versions accept UPDATE_CURRENT alone, so existing pending intents with the same
     * request code are updated in place either way.
     */
    val flag: Int get() {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        else PendingIntent.FLAG_UPDATE_CURRENT
    }

    /**
     * Resolves the small icon by drawable name according to iconStyle. Style 1 uses the weekday,
     * e.g. "nic_mon". Style 2 uses the day of month, e.g. "nic_15". Style 3 uses today's event
     * count and style 4 the week number. Any other value combines both, e.g. "mon_15".
     */
    private fun getIcon(context: Context): Int {
        val c = Calendar.getInstance()
        var iconRes: Int

        when (State(context).iconStyle) {
            1 -> {
                val day = getDayStringForIcon(c)
                iconRes =
                    context.resources.getIdentifier("nic_$day", "drawable", context.packageName)
            }

            2 -> {
                val dayNumber = c[Calendar.DAY_OF_MONTH]
                iconRes =
                    context.resources.getIdentifier("nic_$dayNumber", "drawable", context.packageName)
            }

            3 -> {
                //Get the number of events
                val timeOfSelectedDay = Calendar.getInstance().timeInMillis
                val items = CalendarProvider(context).queryEventsForDay(timeOfSelectedDay)
                // Counts from 0 to 9 map to "nic_0" through "nic_9", so 12 events show the shared
                // nic_9_plus icon.
                iconRes = if (items.size <= 9) {
                    context.resources.getIdentifier(
                        "nic_" + items.size, "drawable", context.packageName
                    )
                } else {
                    R.drawable.nic_9_plus
                }
            }

            4 -> {
                val weekNumber = DateHelper.getWeekNumber(context)
                iconRes = context.resources.getIdentifier(
                    "nic_$weekNumber", "drawable", context.packageName
                )
            }

            else -> {
                val day = getDayStringForIcon(c)
                iconRes = context.resources.getIdentifier(
                    day + "_" + c[Calendar.DAY_OF_MONTH], "drawable", context.packageName
                )
            }
        }

        return iconRes
    }

    /**
     * Maps Calendar's DAY_OF_WEEK to the lowercase three-letter prefix used in drawable names.
     */
    private fun getDayStringForIcon(cal: Calendar): String {
        return when (cal[Calendar.DAY_OF_WEEK]) {
            Calendar.SUNDAY -> "sun"
            Calendar.MONDAY -> "mon"
            Calendar.TUESDAY -> "tue"
            Calendar.WEDNESDAY -> "wed"
            Calendar.THURSDAY -> "thu"
            Calendar.FRIDAY -> "fri"
            Calendar.SATURDAY -> "sat"
            else -> ""
        }
    }

    /**
     * Follows the layout direction of the current resources configuration and ignores the
     * direction of any individual view.
     */
    private fun shouldUseLayoutRtl(context: Context): Boolean {
        val config: Configuration = context.resources.configuration
        return config.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }
}
