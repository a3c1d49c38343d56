package com.valvidex.calendar.notification.calendar_notification.state

/**
 * An enum class for styles of date indicators
 */
enum class IndicatorStyle {
    /**
     * Saved codes come from IndicatorStyleMapper, where SOLID is 0 despite being declared second.
     */
    OUTLINE, SOLID
}
