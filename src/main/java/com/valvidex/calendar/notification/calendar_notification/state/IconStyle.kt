package com.valvidex.calendar.notification.calendar_notification.state

/**
 * An enum class for styles of icon
 *
 * @property FULL_DATE The icon style to represent visual dates is to be used.
 * @property WEEKDAY The icon style to represent weekday is to be used.
 * @property DAY The icon style to represent day is to be used.
 * @property EVENT_COUNT The icon style to represent the dates' number of events is to be used.
 * @property WEEK_NUMBER The icon style to represent the calendar week is to be used.
 */
enum class IconStyle {
    /**
     * Declaration order differs from the saved codes in IconStyleMapper, where WEEKDAY is 1, so
     * reordering here leaves stored values unchanged.
     */
    FULL_DATE, DAY, WEEKDAY, EVENT_COUNT, WEEK_NUMBER
}
