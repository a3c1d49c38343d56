package com.valvidex.calendar.notification.calendar_notification

/**
 * Separate codes let the two permission results be told apart.
 */
const val READ_CALENDAR_PERMISSION_REQUEST_CODE = 1231
const val SHOW_NOTIFICATIONS_PERMISSION_REQUEST_CODE = 1234
