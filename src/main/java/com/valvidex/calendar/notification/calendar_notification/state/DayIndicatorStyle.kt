/*
 * Five choices of day indicator style, one of them NONE.
 */
package com.valvidex.calendar.notification.calendar_notification.state

enum class DayIndicatorStyle {
  BOLD,
  OUTLINE,
  MATERIAL,
  MATERIAL_OUTLINE,
  NONE,
}
