/*
 * Handles broadcast actions that change and redraw a calendar notification, or open a calendar
 * screen at a chosen day. onReceive reads the action string and, for the navigation actions, reads
 * the current display mode from State. It then moves or resets only that mode's stored day, month
 * and year fields. After any state change it calls show, which asks NotificationHelper to rebuild
 * the notification. The side_calendar and agenda_more actions do not redraw; they build a midnight
 * Calendar and hand its epoch millis to TrampolineCalendarActivity.
 */
package com.valvidex.calendar.notification.calendar_notification.receivers

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.valvidex.calendar.notification.calendar_notification.TrampolineCalendarActivity
import com.valvidex.calendar.notification.calendar_notification.notification.NotificationHelper
import com.valvidex.calendar.notification.calendar_notification.state.Enums
import com.valvidex.calendar.notification.calendar_notification.state.NotificationType
import com.valvidex.calendar.notification.calendar_notification.state.State

import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Every branch creates a fresh State(context) for each read and write, so the stored fields are
 * the only state carried between broadcasts.
 */
class TouchEventReceiver : BroadcastReceiver() {
    /**
     * Action strings this receiver matches in onReceive; an intent whose action differs from all
     * of them, and from the two system actions, falls through the when and does nothing.
     */
    companion object {
        const val next = "com.valvidex.calendar.ACTION_NEXT"
        const val prev = "com.valvidex.calendar.ACTION_PREV"

        const val toggle = "com.valvidex.calendar.TOGGLE"
        const val reset = "com.valvidex.calendar.ACTION_RESET"

        const val side_calendar = "com.valvidex.calendar.SIDE_CALENDAR"
        const val agenda_more = "com.valvidex.calendar.AGENDA_MORE"

        const val alarmTriggered = "com.valvidex.calendar.ALARM_TRIGGER_INTENT"
    }

    /**
     * Returns early on a null context, intent or action. In the navigation branches a stored value
     * of -1 means "not set yet" and is replaced by today's field before any arithmetic.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || context == null) return
        val action = intent.action ?: return
        Log.d("Calendar", "Action for touch event $action")
        when (action) {
            // The alarm action and the system date or time-zone changes only redraw, so the
            // notification reflects the new current day without touching stored navigation state.
            alarmTriggered, Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_DATE_CHANGED -> show(context)
            side_calendar -> {
                // Uses the "time" extra in epoch millis, or the current time if the extra is
                // missing. Hour, minute, second and millisecond are then cleared so the activity
                // gets local midnight of that day.
                val t = GregorianCalendar()
                val time = intent.getLongExtra("time", Calendar.getInstance().timeInMillis)
                t.timeInMillis = time
                t.set(Calendar.HOUR_OF_DAY, 0)
                t.set(Calendar.MINUTE, 0)
                t.set(Calendar.SECOND, 0)
                t.set(Calendar.MILLISECOND, 0)
                openCalendarToDate(context, t)
            }
            // Cycles the stored mode MONTH → AGENDA → HYBRID → SIDE_BY_SIDE → MONTH. NONE is left
            // unchanged, but the notification is still redrawn.
            toggle -> {
                val notificationType = Enums.NotificationTypeMapper.mapTo(State(context).notificationType)
                when (notificationType) {
                    NotificationType.MONTH -> State(context).notificationType = Enums.NotificationTypeMapper.mapFrom(
                        NotificationType.AGENDA)
                    NotificationType.AGENDA -> State(context).notificationType = Enums.NotificationTypeMapper.mapFrom(
                        NotificationType.HYBRID)
                    NotificationType.HYBRID -> State(context).notificationType = Enums.NotificationTypeMapper.mapFrom(
                        NotificationType.SIDE_BY_SIDE)
                    NotificationType.SIDE_BY_SIDE -> State(context).notificationType = Enums.NotificationTypeMapper.mapFrom(
                        NotificationType.MONTH)
                    NotificationType.NONE -> {}
                }
                show(context)
            }
            // Sets only the current mode's date fields to today and leaves the other modes' saved
            // positions alone. MONTH and SIDE_BY_SIDE keep just month and year, while AGENDA and
            // HYBRID also keep the day.
            reset -> {
                val t = GregorianCalendar()
                val notificationType = Enums.NotificationTypeMapper.mapTo(State(context).notificationType)
                when (notificationType) {
                    NotificationType.MONTH -> {
                        State(context).monthMonth = t.get(Calendar.MONTH)
                        State(context).monthYear = t.get(Calendar.YEAR)
                    }
                    NotificationType.AGENDA -> {
                        State(context).agendaDay = t.get(Calendar.DAY_OF_MONTH)
                        State(context).agendaMonth = t.get(Calendar.MONTH)
                        State(context).agendaYear = t.get(Calendar.YEAR)
                    }
                    NotificationType.HYBRID -> {
                        State(context).weekDay = t.get(Calendar.DAY_OF_MONTH)
                        State(context).weekMonth = t.get(Calendar.MONTH)
                        State(context).weekYear = t.get(Calendar.YEAR)
                    }
                    NotificationType.SIDE_BY_SIDE -> {
                        State(context).sideMonthMonth = t.get(Calendar.MONTH)
                        State(context).sideMonthYear = t.get(Calendar.YEAR)
                    }
                    NotificationType.NONE -> {}
                }
                show(context)
            }
            // t starts at the current instant. Its date fields are overwritten from State, shifted
            // by one step for the mode, and read back, so Calendar handles month and year
            // rollover.
            next -> {
                val t = GregorianCalendar()
                val notificationType = Enums.NotificationTypeMapper.mapTo(State(context).notificationType)
                when (notificationType) {
                    NotificationType.MONTH -> {
                        // Day is pinned to 1 so the month shift cannot spill over. For example, if
                        // today is the 31st and the stored month is 1 (zero-based), keeping day 31
                        // would resolve into month 2 before the add.
                        val day = 1
                        val month =
                            if (State(context).monthMonth == -1) t.get(Calendar.MONTH) else State(
                                context
                            ).monthMonth
                        val year =
                            if (State(context).monthYear == -1) t.get(Calendar.YEAR) else State(
                                context
                            ).monthYear
                        t.set(Calendar.DAY_OF_MONTH, day)
                        t.set(Calendar.MONTH, month)
                        t.set(Calendar.YEAR, year)
                        // With month 11 stored, adding one month gives month 0, and the year read
                        // back is one higher.
                        t.add(Calendar.MONTH, 1)
                        State(context).monthMonth = t.get(Calendar.MONTH)
                        State(context).monthYear = t.get(Calendar.YEAR)
                    }
                    NotificationType.HYBRID -> {
                        val day =
                            if (State(context).weekDay == -1) t.get(Calendar.DAY_OF_MONTH) else State(
                                context
                            ).weekDay
                        val month =
                            if (State(context).weekMonth == -1) t.get(Calendar.MONTH) else State(
                                context
                            ).weekMonth
                        val year =
                            if (State(context).weekYear == -1) t.get(Calendar.YEAR) else State(
                                context
                            ).weekYear
                        t.set(Calendar.DAY_OF_MONTH, day)
                        t.set(Calendar.MONTH, month)
                        t.set(Calendar.YEAR, year)
                        // Adding one WEEK_OF_YEAR moves the date forward exactly seven days,
                        // matching the -7 days used by prev. For example, day 28 of month 1 in a
                        // non-leap year becomes day 7 of month 2.
                        t.add(Calendar.WEEK_OF_YEAR, 1)
                        State(context).weekDay = t.get(Calendar.DAY_OF_MONTH)
                        State(context).weekMonth = t.get(Calendar.MONTH)
                        State(context).weekYear = t.get(Calendar.YEAR)
                    }
                    NotificationType.SIDE_BY_SIDE -> {
                        val day = 1
                        val month =
                            if (State(context).sideMonthMonth == -1) t.get(Calendar.MONTH) else State(
                                context
                            ).sideMonthMonth
                        val year =
                            if (State(context).sideMonthYear == -1) t.get(Calendar.YEAR) else State(
                                context
                            ).sideMonthYear
                        t.set(Calendar.DAY_OF_MONTH, day)
                        t.set(Calendar.MONTH, month)
                        t.set(Calendar.YEAR, year)
                        // This branch follows the same month step as MONTH but uses its own
                        // sideMonth fields, so the two modes navigate independently.
                        t.add(Calendar.MONTH, 1)
                        State(context).sideMonthMonth = t.get(Calendar.MONTH)
                        State(context).sideMonthYear = t.get(Calendar.YEAR)
                    }
                    NotificationType.AGENDA -> {
                        val day =
                            if (State(context).agendaDay == -1) t.get(Calendar.DAY_OF_MONTH) else State(
                                context
                            ).agendaDay
                        val month =
                            if (State(context).agendaMonth == -1) t.get(Calendar.MONTH) else State(
                                context
                            ).agendaMonth
                        val year =
                            if (State(context).agendaYear == -1) t.get(Calendar.YEAR) else State(
                                context
                            ).agendaYear
                        t.set(Calendar.DAY_OF_MONTH, day)
                        t.set(Calendar.MONTH, month)
                        t.set(Calendar.YEAR, year)
                        // One day forward. Day 31 of month 0 becomes day 1 of month 1, and all
                        // three fields are stored back.
                        t.add(Calendar.DAY_OF_MONTH, 1)
                        State(context).agendaDay = t.get(Calendar.DAY_OF_MONTH)
                        State(context).agendaMonth = t.get(Calendar.MONTH)
                        State(context).agendaYear = t.get(Calendar.YEAR)
                    }
                    NotificationType.NONE -> {}
                }
                show(context)
            }
            prev -> {
                // Mirror of next with negative steps. An unset field still defaults to today
                // before the step is applied.
                val t = GregorianCalendar()
                val notificationType = Enums.NotificationTypeMapper.mapTo(State(context).notificationType)
                when (notificationType) {
                    NotificationType.MONTH -> {
                        val day = 1
                        val month =
                            if (State(context).monthMonth == -1) t.get(Calendar.MONTH) else State(
                                context
                            ).monthMonth
                        val year =
                            if (State(context).monthYear == -1) t.get(Calendar.YEAR) else State(
                                context
                            ).monthYear
                        t.set(Calendar.DAY_OF_MONTH, day)
                        t.set(Calendar.MONTH, month)
                        t.set(Calendar.YEAR, year)
                        // Month 0 minus one month gives month 11, and the stored year drops by
                        // one.
                        t.add(Calendar.MONTH, -1)
                        State(context).monthMonth = t.get(Calendar.MONTH)
                        State(context).monthYear = t.get(Calendar.YEAR)
                    }
                    NotificationType.SIDE_BY_SIDE -> {
                        val day = 1
                        val month =
                            if (State(context).sideMonthMonth == -1) t.get(Calendar.MONTH) else State(
                                context
                            ).sideMonthMonth
                        val year =
                            if (State(context).sideMonthYear == -1) t.get(Calendar.YEAR) else State(
                                context
                            ).sideMonthYear
                        t.set(Calendar.DAY_OF_MONTH, day)
                        t.set(Calendar.MONTH, month)
                        t.set(Calendar.YEAR, year)
                        t.add(Calendar.MONTH, -1)
                        State(context).sideMonthMonth = t.get(Calendar.MONTH)
                        State(context).sideMonthYear = t.get(Calendar.YEAR)
                    }
                    NotificationType.HYBRID -> {
                        val day =
                            if (State(context).weekDay == -1) t.get(Calendar.DAY_OF_MONTH) else State(
                                context
                            ).weekDay
                        val month =
                            if (State(context).weekMonth == -1) t.get(Calendar.MONTH) else State(
                                context
                            ).weekMonth
                        val year =
                            if (State(context).weekYear == -1) t.get(Calendar.YEAR) else State(
                                context
                            ).weekYear
                        t.set(Calendar.DAY_OF_MONTH, day)
                        t.set(Calendar.MONTH, month)
                        t.set(Calendar.YEAR, year)
                        // Moves back seven days, for example day 3 of month 2 becomes day 24 of
                        // month 1 in a non-leap year.
                        t.add(Calendar.DAY_OF_MONTH, -7)
                        State(context).weekDay = t.get(Calendar.DAY_OF_MONTH)
                        State(context).weekMonth = t.get(Calendar.MONTH)
                        State(context).weekYear = t.get(Calendar.YEAR)
                    }
                    NotificationType.AGENDA -> {
                        val day =
                            if (State(context).agendaDay == -1) t.get(Calendar.DAY_OF_MONTH) else State(
                                context
                            ).agendaDay
                        val month =
                            if (State(context).agendaMonth == -1) t.get(Calendar.MONTH) else State(
                                context
                            ).agendaMonth
                        val year =
                            if (State(context).agendaYear == -1) t.get(Calendar.YEAR) else State(
                                context
                            ).agendaYear
                        t.set(Calendar.DAY_OF_MONTH, day)
                        t.set(Calendar.MONTH, month)
                        t.set(Calendar.YEAR, year)
                        // One day back. Day 1 of month 0 becomes day 31 of month 11 of the
                        // previous year.
                        t.add(Calendar.DAY_OF_MONTH, -1)
                        State(context).agendaDay = t.get(Calendar.DAY_OF_MONTH)
                        State(context).agendaMonth = t.get(Calendar.MONTH)
                        State(context).agendaYear = t.get(Calendar.YEAR)
                    }
                    NotificationType.NONE -> {}
                }
                show(context)
            }

            // Opens the calendar at the agenda's current day without changing State or redrawing.
            // Unset agenda fields fall back to today, just as in next and prev.
            agenda_more -> {
                val t = GregorianCalendar()
                val day = if (State(context).agendaDay == -1) t.get(
                    Calendar.DAY_OF_MONTH) else State(
                    context).agendaDay
                val month =
                    if (State(context).agendaMonth == -1) t.get(Calendar.MONTH) else State(
                        context
                    ).agendaMonth
                val year =
                    if (State(context).agendaYear == -1) t.get(Calendar.YEAR) else State(
                        context
                    ).agendaYear
                t.set(Calendar.DAY_OF_MONTH, day)
                t.set(Calendar.MONTH, month)
                t.set(Calendar.YEAR, year)
                // Time-of-day is cleared so the millis passed on are local midnight of the agenda
                // day, the same as the side_calendar branch.
                t.set(Calendar.HOUR_OF_DAY, 0)
                t.set(Calendar.MINUTE, 0)
                t.set(Calendar.SECOND, 0)
                t.set(Calendar.MILLISECOND, 0)
                openCalendarToDate(context, t)
            }
        }
    }

    /**
     * Single redraw point shared by every branch that changes state or reacts to time changes.
     */
    private fun show(c: Context) {
        NotificationHelper.showNotification(c)
    }

    /**
     * Passes the day as epoch millis in the "time" extra, the same key the side_calendar branch
     * reads from incoming intents.
     */
    private fun openCalendarToDate(context: Context, t: Calendar) {
        try {
            Log.e("Calendar", "Starting activity for $t")
            val intent = Intent(context, TrampolineCalendarActivity::class.java)
            // A BroadcastReceiver context is not an Activity, and Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("time", t.time.time)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e("Calendar", "Error opening calendar to date")
        }
    }
}
