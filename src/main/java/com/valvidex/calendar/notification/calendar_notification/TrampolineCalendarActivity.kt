/*
 * Opens the device calendar app at a given moment. It shows a placeholder layout, then in
 * onPostCreate reads the "time" extra and starts ACTION_VIEW on the calendar content URI's time
 * path. It finishes itself once that launch succeeds.
 */
package com.valvidex.calendar.notification.calendar_notification

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.util.Log

class TrampolineCalendarActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.trampoline_activity)
        Log.d("Calendar", "Started TrampolineCalendarActivity")
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // time is null only when the intent has no extras. With extras but no "time" key, getLong
        // returns 0.
        val time = intent.extras?.getLong("time")
        if (time != null) {
            Log.d("Calendar", "has time")
            try {
                val builder: Uri.Builder = CalendarContract.CONTENT_URI.buildUpon()
                builder.appendPath("time")
                builder.appendPath(time.toString())
                val intent = Intent(Intent.ACTION_VIEW, builder.build())
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            } catch (e: ActivityNotFoundException) {
                Log.d("Calendar", "Activity not found: $e")
            }
        }
    }
}
