/*
 * Draws small filled event-indicator bitmaps and tints drawables or bitmaps with a color. Sizes
 * given in dp are scaled to pixels using the context's display density. createEventIndicator
 * paints a rounded rectangle onto a 5 dp square bitmap, and the corner radius decides the shape.
 */
package com.valvidex.calendar.notification.calendar_notification

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.drawable.Drawable

import com.valvidex.calendar.notification.calendar_notification.state.IndicatorShape

class ColorUtils(private val context: Context) {
    fun createEventIndicator(color: Int, style: IndicatorShape): Bitmap {
        val height = convertDpToPx(5)
        val width = convertDpToPx(5)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        paint.isDither = true
        paint.color = color
        paint.style = Paint.Style.FILL

        val bounds = RectF()
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())

        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        if (style == IndicatorShape.CIRCLE) {
            // A 100 px radius is larger than half the bitmap's side, so the filled rectangle comes
            // out as a circle.
            canvas.drawRoundRect(bounds, 100F, 100F, paint)
        } else {
            canvas.drawRoundRect(bounds, 2.5F, 2.5F, paint)
        }

        return output
    }

    private fun convertDpToPx(input: Int): Int {
        val result = input * context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 2.75 gives
        // 13.75 + 0.5, which truncates to 14 px.
        return (result + 0.5F).toInt()
    }

    fun convertDpToPx(input: Float): Int {
        val result = input * context.resources.displayMetrics.density
        return (result + 0.5F).toInt()
    }

    fun colorIt(color: Int, drawable: Drawable): Drawable {
        // mutate() gives this drawable its own state, so the filter does not tint other drawables
        // loaded from the same resource. SRC_ATOP keeps the drawable's alpha and replaces its
        // color.
        drawable.mutate().colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        return drawable
    }

    fun colorIt(color: Int, bitmap: Bitmap?): Bitmap {
        val canvas = Canvas(bitmap!!)
        val paint = Paint()
        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        canvas.drawBitmap(bitmap, 0F, 0F, paint)
        return bitmap
    }
}
