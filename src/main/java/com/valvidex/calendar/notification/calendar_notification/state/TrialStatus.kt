package com.valvidex.calendar.notification.calendar_notification.state

/**
 * An enum class for the states of the trial
 */
enum class TrialStatus {
    /**
     * Saved through TrialStatusMapper: AVAILABLE is 0, EXPIRED 1, ACTIVE 2.
     */
    AVAILABLE, ACTIVE, EXPIRED
}
