package com.valvidex.calendar.notification.calendar_notification

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startRegistersThePluginOnTheChannel() {
        val app = startApp()
        // NONE (5) is the stored default.
        assertEquals(5, app.dart("getNotificationType"))
    }
}
