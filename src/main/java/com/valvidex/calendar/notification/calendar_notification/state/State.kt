/*
 * Keeps app settings and the last shown month, side-month, week and agenda positions in the
 * SharedPreferences file "prefs", exposed as delegated properties that fall back to the given
 * default when nothing is stored. A separate list of added calendars is stored as a string set of
 * Gson JSON under "availableCalendar". addCalendar and removeCalendar each read the current list
 * through getAddedCalendars, change it, write the whole set back and then read it again to return
 * it, so their results follow the same premium and trial check as any plain read.
 */
package com.valvidex.calendar.notification.calendar_notification.state

import android.app.NotificationManager
import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson
import com.valvidex.calendar.notification.calendar_notification.calendar.AvailableCalendar

class State(private val context: Context) : PrefManager(
    context, "prefs"
) {
    companion object {
        const val MONTH_YEAR_KEY = "monthYear"
        const val MONTH_MONTH_KEY = "monthMonth"
        const val SIDE_MONTH_YEAR_KEY = "sideMonthYear"
        const val SIDE_MONTH_MONTH_KEY = "sideMonthMonth"
        const val WEEK_YEAR_KEY = "weekYear"
        const val WEEK_MONTH_KEY = "weekMonth"
        const val WEEK_DAY_KEY = "weekDay"
        const val AGENDA_YEAR_KEY = "agendaYear"
        const val AGENDA_MONTH_KEY = "agendaMonth"
        const val AGENDA_DAY_KEY = "agendaDay"
        private const val IS_PREMIUM = "kittensInMittens"
        private const val NOTIFICATION_IMPORTANCE = "notificationImportance"
        private const val NOTIFICATION_TYPE = "notificationType"
        private const val ICON_STYLE = "iconStyle"
        private const val INDICATOR_STYLE = "indicatorStyle"
        private const val INDICATOR_THEME = "indicatorTheme"
        private const val INDICATOR_SHAPE = "indicatorShape"
        private const val WEEK_START: String = "weekStart"
        private const val TRIAL_STATUS_START_DATE = "TRIAL_STATUS_START_DATE"
        private const val HIDE_PAST_EVENTS: String = "hidePastEvents"
        private const val BOLD_TODAY_EVENTS: String = "boldTodayEvents"
        private const val SHOW_UPCOMING_EVENTS: String = "showUpcomingEvents"
        private const val HIDE_DECLINED_EVENTS: String = "hideDeclinedEvents"
        private const val SHOW_WEEK_NUMBERS: String = "showWeekNumbers"
        private const val TRIAL_STATUS = "trialStatus"
        private const val SHOW_ON_LOCK_SCREEN = "showOnLockScreen"
        private const val SHOW_WEEK_AGENDA_EVENTS = "showWeekAgendaEvents"
    }

    /**
     * Each view-position value starts at -1 and returns to -1 through resetCalendarTogglePrefs.
     */
    var monthYear by IntPref(-1, MONTH_YEAR_KEY)
    var monthMonth by IntPref(-1, MONTH_MONTH_KEY)

    var sideMonthYear by IntPref(-1, SIDE_MONTH_YEAR_KEY)
    var sideMonthMonth by IntPref(-1, SIDE_MONTH_MONTH_KEY)

    var weekYear by IntPref(-1, WEEK_YEAR_KEY)
    var weekMonth by IntPref(-1, WEEK_MONTH_KEY)
    var weekDay by IntPref(-1, WEEK_DAY_KEY)

    var agendaYear by IntPref(-1, AGENDA_YEAR_KEY)
    var agendaMonth by IntPref(-1, AGENDA_MONTH_KEY)
    var agendaDay by IntPref(-1, AGENDA_DAY_KEY)

    var showOnLockScreen by BooleanPref(true, SHOW_ON_LOCK_SCREEN)
    var isPremium by BooleanPref(false, IS_PREMIUM)

    /**
     * Defaults to the platform's high notification importance when no value is stored.
     */
    var importance by IntPref(NotificationManager.IMPORTANCE_HIGH, NOTIFICATION_IMPORTANCE)
    /**
     * Enum-like settings are stored as Int codes produced by the Enums mappers, so their defaults
     * are the mapped code of the named constant rather than the constant itself.
     */
    var iconStyle by IntPref(Enums.IconStyleMapper.mapFrom(IconStyle.FULL_DATE), ICON_STYLE)

    var notificationType by IntPref(
        Enums.NotificationTypeMapper.mapFrom(NotificationType.NONE),
        NOTIFICATION_TYPE
    )

    var indicatorStyle by IntPref(
        Enums.IndicatorStyleMapper.mapFrom(IndicatorStyle.SOLID),
        INDICATOR_STYLE
    )

    var indicatorTheme by IntPref(
        Enums.IndicatorThemeMapper.mapFrom(IndicatorTheme.BLACK),
        INDICATOR_THEME
    )

    var indicatorShape by IntPref(
        Enums.IndicatorShapeMapper.mapFrom(IndicatorShape.SQUARE),
        INDICATOR_SHAPE
    )

    var weekStart by IntPref(Enums.WeekStartMapper.mapFrom(WeekStart.SUNDAY), WEEK_START)

    var trialStatus by IntPref(Enums.TrialStatusMapper.mapFrom(TrialStatus.AVAILABLE), TRIAL_STATUS)
    /**
     * Reads 0L until a start time is saved.
     */
    var getTrialStatusStartDate: Long by LongPref(0L, TRIAL_STATUS_START_DATE)

    var hidePastEvents: Boolean by BooleanPref(true, HIDE_PAST_EVENTS)
    var boldTodayEvents: Boolean by BooleanPref(true, BOLD_TODAY_EVENTS)
    var showUpcomingEvents: Boolean by BooleanPref(true, SHOW_UPCOMING_EVENTS)
    var hideDeclinedEvents: Boolean by BooleanPref(true, HIDE_DECLINED_EVENTS)
    var showWeekNumbers: Boolean by BooleanPref(false, SHOW_WEEK_NUMBERS)
    var showWeekAgendaEvents: Boolean by BooleanPref(true, SHOW_WEEK_AGENDA_EVENTS)

    /**
     * Sets all ten month, week and agenda position values back to their -1 default in one call.
     */
    fun resetCalendarTogglePrefs() {
        monthYear = -1
        monthMonth = -1
        sideMonthYear = -1
        sideMonthMonth = -1
        weekYear = -1
        weekMonth = -1
        weekDay = -1
        agendaYear = -1
        agendaMonth = -1
        agendaDay = -1
    }

    /**
     * There is no duplicate check, but the list is written as a set of JSON strings. Adding a
     * calendar whose JSON exactly matches a stored one leaves a single entry, while one with the
     * same id and any other field changed is stored as a second entry.
     */
    fun addCalendar(cal: AvailableCalendar): List<AvailableCalendar> {

        val addedCalendars = getAddedCalendars().toMutableList()
        addedCalendars.add(cal)

        val newListOfCalendars:List<String> = addedCalendars.map { acc ->
            Gson().toJson(acc)
        }
        // The ktx edit block applies without waiting for disk, but the in-memory preferences
        // change at once, so the getAddedCalendars call on the return line already sees the new
        // set.
        context.getSharedPreferences("prefs",0).edit {
            putStringSet("availableCalendar",newListOfCalendars.toSet())
        }

        return getAddedCalendars()
    }

    fun removeCalendar(id:String):List<AvailableCalendar>{
        val addedCalendars = getAddedCalendars().toMutableList()
        // Drops every entry with a matching id. An unknown id still rewrites the stored set
        // unchanged.
        addedCalendars.removeIf { cal -> cal.id == id }

        val newListOfCalendars:List<String> = addedCalendars.map { acc ->
            Gson().toJson(acc)
        }

        context.getSharedPreferences("prefs",0).edit {
            putStringSet("availableCalendar",newListOfCalendars.toSet())
        }

        return getAddedCalendars()
    }

    fun getAddedCalendars(): List<AvailableCalendar> {
        val sharedPreferences = context.getSharedPreferences("prefs",0)
        // Stored calendars are returned only when isPremium is true or trialStatus is not the
        // mapped EXPIRED code. Otherwise an empty list is returned and storage is left untouched.
        if (isPremium || trialStatus != Enums.TrialStatusMapper.mapFrom(TrialStatus.EXPIRED)) {

            val newAddedCalendars = emptySet<String>()
            // The elvis fallback covers a null result from getStringSet, so the loop always gets a
            // set.
            val availableCalendarsJSONs:Set<String> = sharedPreferences.getStringSet("availableCalendar",newAddedCalendars) ?: newAddedCalendars
            val newListOfCalendars:MutableList<AvailableCalendar> = mutableListOf()

            // The result follows the iteration order of the stored set, not the order in which
            // calendars were added.
            availableCalendarsJSONs.forEach { calendarJSON ->
                val cal:AvailableCalendar = Gson().fromJson(calendarJSON, AvailableCalendar::class.java)
                newListOfCalendars.add(cal)
            }

            return newListOfCalendars
        }

        return emptyList()
    }

}
