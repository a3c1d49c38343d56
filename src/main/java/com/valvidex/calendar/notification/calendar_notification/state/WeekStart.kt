package com.valvidex.calendar.notification.calendar_notification.state

/**
 * An enum class for the first day of the week
 */
enum class WeekStart {
    /**
     * Saved through WeekStartMapper: SUNDAY is 0, MONDAY 1, SATURDAY 2.
     */
    SUNDAY, MONDAY, SATURDAY
}
