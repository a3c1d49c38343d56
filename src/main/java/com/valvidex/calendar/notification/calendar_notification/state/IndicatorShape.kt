package com.valvidex.calendar.notification.calendar_notification.state

/**
 * An enum class for shapes of date indicators
 */
enum class IndicatorShape {
    /**
     * Saved through IndicatorShapeMapper: CIRCLE is 0 and every other Int reads as SQUARE.
     */
    CIRCLE, SQUARE
}
