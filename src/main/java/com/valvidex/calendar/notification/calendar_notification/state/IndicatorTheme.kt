package com.valvidex.calendar.notification.calendar_notification.state

/**
 * An enum class for date indicator themes
 */
enum class IndicatorTheme {
    /**
     * Order matches IndicatorThemeMapper's saved codes 0 to 19, but the mapper defines them.
     */
    NONE, BLACK, THEMED, RED, PINK, DEEP_PURPLE, INDIGO, BLUE, LIGHT_BLUE, CYAN, TEAL, GREEN, LIGHT_GREEN, LIME, YELLOW, AMBER, ORANGE, DEEP_ORANGE, GRAY, BLUE_GRAY
}
