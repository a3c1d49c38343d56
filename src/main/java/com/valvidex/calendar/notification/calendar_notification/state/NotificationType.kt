package com.valvidex.calendar.notification.calendar_notification.state

/**
 * An enum class for the layouts of the notification
 */
enum class NotificationType {
    /**
     * Saved through NotificationTypeMapper, whose codes are not the ordinals.
     */
    MONTH, AGENDA, HYBRID, SIDE_BY_SIDE, NONE
}
