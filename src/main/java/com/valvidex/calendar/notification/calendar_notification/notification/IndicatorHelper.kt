/*
 * Maps a notification type plus the user's indicator theme, shape and style to the Android layout
 * resource id used to draw the current-day indicator. A single stateless object holds one lookup
 * method. That method checks its inputs in a fixed order: first whether the type is SIDE_BY_SIDE,
 * then the shape, then the style, then the theme. Side-by-side requests are answered from their
 * own family of layouts and returned early, while every other type uses the regular family. Any
 * combination that no branch matches keeps the hidden indicator layout as its result, and debug
 * logging is the only side effect.
 */
package com.valvidex.calendar.notification.calendar_notification.notification

import android.util.Log
import com.valvidex.calendar.notification.calendar_notification.R
import com.valvidex.calendar.notification.calendar_notification.state.IndicatorShape
import com.valvidex.calendar.notification.calendar_notification.state.IndicatorStyle
import com.valvidex.calendar.notification.calendar_notification.state.IndicatorTheme
import com.valvidex.calendar.notification.calendar_notification.state.NotificationType

/**
 * Kotlin object, so callers share one instance that has no fields; the method below keeps all of
 * its working state in a local variable, so separate calls never share or leak state between them.
 */
object IndicatorHelper {

    /**
     * Returns an R.layout id, not a View; nothing is inflated, bound or stored here, so calling it
     * repeatedly with the same four values always gives the same id. Example: SIDE_BY_SIDE, BLUE,
     * CIRCLE, SOLID yields indicator_side_blue_solid_circle, while any other type with the same
     * theme, shape and style yields indicator_blue_solid_circle.
     */
    fun setupCurrentDayIndicator(
        type: NotificationType,
        theme: IndicatorTheme,
        shape: IndicatorShape,
        style: IndicatorStyle
    ): Int {
        // Default result is the hidden layout. It survives when the shape is neither CIRCLE nor
        // SQUARE, or when a style or theme value finds no matching branch, so callers get a real
        // layout id back for every input rather than a sentinel they would have to check.
        var layout = R.layout.indicator_hidden
        // Debug lines under the tag "not" record theme, shape and style in that order, each
        // printed through the enum's string form; the notification type is not among them, so
        // these lines alone do not show whether the side-by-side or the regular tables were used.
        Log.d("not", "theme:${theme}")
        Log.d("not", "shape:${shape}")
        Log.d("not", "style:${style}")
        // The type is tested before shape, style and theme because it chooses between two whole
        // families of layouts; both families resolve the other three values the same way and
        // differ only by the "side_" segment in the resource names.
        if (type == NotificationType.SIDE_BY_SIDE) {
            // Shape picks the outer branch of the side-by-side family; a shape other than CIRCLE
            // or SQUARE matches neither this test nor the else-if below it, so the early return
            // hands back the hidden default.
            if (shape == IndicatorShape.CIRCLE) {
                // Style chooses between filled and outlined drawings; note that the OUTLINE enum
                // value maps to resource names spelled "outlined", not "outline", so a name search
                // for new resources must use that spelling.
                when (style) {
                    // Solid circles for side-by-side: each theme maps to exactly one layout named
                    // indicator_side_<theme>_solid_circle, with the theme written in lower snake
                    // case, so DEEP_ORANGE becomes deep_orange and LIGHT_BLUE becomes light_blue.
                    IndicatorStyle.SOLID -> {
                        when (theme) {
                            IndicatorTheme.BLACK -> layout =
                                R.layout.indicator_side_black_solid_circle
                            // THEMED gets a layout of its own next to the fixed colours; which
                            // colour it ends up drawing is decided inside that layout resource,
                            // not by this method.
                            IndicatorTheme.THEMED -> layout =
                                R.layout.indicator_side_themed_solid_circle
                            IndicatorTheme.RED -> layout = R.layout.indicator_side_red_solid_circle
                            IndicatorTheme.PINK -> layout =
                                R.layout.indicator_side_pink_solid_circle
                            IndicatorTheme.DEEP_PURPLE -> layout =
                                R.layout.indicator_side_deep_purple_solid_circle
                            IndicatorTheme.INDIGO -> layout =
                                R.layout.indicator_side_indigo_solid_circle
                            IndicatorTheme.BLUE -> layout =
                                R.layout.indicator_side_blue_solid_circle
                            IndicatorTheme.LIGHT_BLUE -> layout =
                                R.layout.indicator_side_light_blue_solid_circle
                            IndicatorTheme.CYAN -> layout =
                                R.layout.indicator_side_cyan_solid_circle
                            IndicatorTheme.TEAL -> layout =
                                R.layout.indicator_side_teal_solid_circle
                            IndicatorTheme.GREEN -> layout =
                                R.layout.indicator_side_green_solid_circle
                            IndicatorTheme.LIGHT_GREEN -> layout =
                                R.layout.indicator_side_light_green_solid_circle
                            IndicatorTheme.LIME -> layout =
                                R.layout.indicator_side_lime_solid_circle
                            IndicatorTheme.YELLOW -> layout =
                                R.layout.indicator_side_yellow_solid_circle
                            IndicatorTheme.AMBER -> layout =
                                R.layout.indicator_side_amber_solid_circle
                            IndicatorTheme.ORANGE -> layout =
                                R.layout.indicator_side_orange_solid_circle
                            IndicatorTheme.DEEP_ORANGE -> layout =
                                R.layout.indicator_side_deep_orange_solid_circle
                            IndicatorTheme.GRAY -> layout =
                                R.layout.indicator_side_gray_solid_circle
                            IndicatorTheme.BLUE_GRAY -> layout =
                                R.layout.indicator_side_blue_gray_solid_circle
                            // NONE explicitly re-selects the hidden layout, so turning the theme
                            // off hides the indicator whatever shape and style are chosen; the
                            // same NONE rule appears in each of the eight theme tables in this
                            // method.
                            IndicatorTheme.NONE -> layout = R.layout.indicator_hidden
                        }
                    }

                    // Outlined circles for side-by-side. The theme list and its order match the
                    // solid table above, and a theme value added to the enum needs an entry in all
                    // eight tables to get a layout of its own.
                    IndicatorStyle.OUTLINE -> {
                        when (theme) {
                            IndicatorTheme.BLACK -> layout =
                                R.layout.indicator_side_black_outlined_circle
                            IndicatorTheme.THEMED -> layout =
                                R.layout.indicator_side_themed_outlined_circle
                            IndicatorTheme.RED -> layout =
                                R.layout.indicator_side_red_outlined_circle
                            IndicatorTheme.PINK -> layout =
                                R.layout.indicator_side_pink_outlined_circle
                            IndicatorTheme.DEEP_PURPLE -> layout =
                                R.layout.indicator_side_deep_purple_outlined_circle
                            IndicatorTheme.INDIGO -> layout =
                                R.layout.indicator_side_indigo_outlined_circle
                            IndicatorTheme.BLUE -> layout =
                                R.layout.indicator_side_blue_outlined_circle
                            IndicatorTheme.LIGHT_BLUE -> layout =
                                R.layout.indicator_side_light_blue_outlined_circle
                            IndicatorTheme.CYAN -> layout =
                                R.layout.indicator_side_cyan_outlined_circle
                            IndicatorTheme.TEAL -> layout =
                                R.layout.indicator_side_teal_outlined_circle
                            IndicatorTheme.GREEN -> layout =
                                R.layout.indicator_side_green_outlined_circle
                            IndicatorTheme.LIGHT_GREEN -> layout =
                                R.layout.indicator_side_light_green_outlined_circle
                            IndicatorTheme.LIME -> layout =
                                R.layout.indicator_side_lime_outlined_circle
                            IndicatorTheme.YELLOW -> layout =
                                R.layout.indicator_side_yellow_outlined_circle
                            IndicatorTheme.AMBER -> layout =
                                R.layout.indicator_side_amber_outlined_circle
                            IndicatorTheme.ORANGE -> layout =
                                R.layout.indicator_side_orange_outlined_circle
                            IndicatorTheme.DEEP_ORANGE -> layout =
                                R.layout.indicator_side_deep_orange_outlined_circle
                            IndicatorTheme.GRAY -> layout =
                                R.layout.indicator_side_gray_outlined_circle
                            IndicatorTheme.BLUE_GRAY -> layout =
                                R.layout.indicator_side_blue_gray_outlined_circle
                            // Trace: SIDE_BY_SIDE, NONE, CIRCLE, OUTLINE lands here and returns
                            // indicator_hidden, the same id as the default, so a disabled theme
                            // and an unmatched shape look identical to the caller.
                            IndicatorTheme.NONE -> layout = R.layout.indicator_hidden
                        }
                    }
                }
            } else if (shape == IndicatorShape.SQUARE) {
                // Square branch of the side-by-side family mirrors the circle branch entry for
                // entry, swapping the trailing "circle" for "square" in every resource name while
                // keeping the same themes and styles.
                when (style) {
                    IndicatorStyle.SOLID -> {
                        // Example: SIDE_BY_SIDE, LIME, SQUARE, SOLID resolves in this table to
                        // indicator_side_lime_solid_square and then leaves through the early
                        // return.
                        when (theme) {
                            IndicatorTheme.BLACK -> layout =
                                R.layout.indicator_side_black_solid_square
                            IndicatorTheme.THEMED -> layout =
                                R.layout.indicator_side_themed_solid_square
                            IndicatorTheme.RED -> layout = R.layout.indicator_side_red_solid_square
                            IndicatorTheme.PINK -> layout =
                                R.layout.indicator_side_pink_solid_square
                            IndicatorTheme.DEEP_PURPLE -> layout =
                                R.layout.indicator_side_deep_purple_solid_square
                            IndicatorTheme.INDIGO -> layout =
                                R.layout.indicator_side_indigo_solid_square
                            IndicatorTheme.BLUE -> layout =
                                R.layout.indicator_side_blue_solid_square
                            IndicatorTheme.LIGHT_BLUE -> layout =
                                R.layout.indicator_side_light_blue_solid_square
                            IndicatorTheme.CYAN -> layout =
                                R.layout.indicator_side_cyan_solid_square
                            IndicatorTheme.TEAL -> layout =
                                R.layout.indicator_side_teal_solid_square
                            IndicatorTheme.GREEN -> layout =
                                R.layout.indicator_side_green_solid_square
                            IndicatorTheme.LIGHT_GREEN -> layout =
                                R.layout.indicator_side_light_green_solid_square
                            IndicatorTheme.LIME -> layout =
                                R.layout.indicator_side_lime_solid_square
                            IndicatorTheme.YELLOW -> layout =
                                R.layout.indicator_side_yellow_solid_square
                            IndicatorTheme.AMBER -> layout =
                                R.layout.indicator_side_amber_solid_square
                            IndicatorTheme.ORANGE -> layout =
                                R.layout.indicator_side_orange_solid_square
                            IndicatorTheme.DEEP_ORANGE -> layout =
                                R.layout.indicator_side_deep_orange_solid_square
                            IndicatorTheme.GRAY -> layout =
                                R.layout.indicator_side_gray_solid_square
                            IndicatorTheme.BLUE_GRAY -> layout =
                                R.layout.indicator_side_blue_gray_solid_square
                            IndicatorTheme.NONE -> layout = R.layout.indicator_hidden
                        }
                    }

                    // Outlined squares, the last of the four side-by-side tables; once one of its
                    // entries runs, control leaves the shape check and reaches the early return
                    // without touching the regular tables.
                    IndicatorStyle.OUTLINE -> {
                        when (theme) {
                            IndicatorTheme.BLACK -> layout =
                                R.layout.indicator_side_black_outlined_square
                            IndicatorTheme.THEMED -> layout =
                                R.layout.indicator_side_themed_outlined_square
                            IndicatorTheme.RED -> layout =
                                R.layout.indicator_side_red_outlined_square
                            IndicatorTheme.PINK -> layout =
                                R.layout.indicator_side_pink_outlined_square
                            IndicatorTheme.DEEP_PURPLE -> layout =
                                R.layout.indicator_side_deep_purple_outlined_square
                            IndicatorTheme.INDIGO -> layout =
                                R.layout.indicator_side_indigo_outlined_square
                            IndicatorTheme.BLUE -> layout =
                                R.layout.indicator_side_blue_outlined_square
                            IndicatorTheme.LIGHT_BLUE -> layout =
                                R.layout.indicator_side_light_blue_outlined_square
                            IndicatorTheme.CYAN -> layout =
                                R.layout.indicator_side_cyan_outlined_square
                            IndicatorTheme.TEAL -> layout =
                                R.layout.indicator_side_teal_outlined_square
                            IndicatorTheme.GREEN -> layout =
                                R.layout.indicator_side_green_outlined_square
                            IndicatorTheme.LIGHT_GREEN -> layout =
                                R.layout.indicator_side_light_green_outlined_square
                            IndicatorTheme.LIME -> layout =
                                R.layout.indicator_side_lime_outlined_square
                            IndicatorTheme.YELLOW -> layout =
                                R.layout.indicator_side_yellow_outlined_square
                            IndicatorTheme.AMBER -> layout =
                                R.layout.indicator_side_amber_outlined_square
                            IndicatorTheme.ORANGE -> layout =
                                R.layout.indicator_side_orange_outlined_square
                            IndicatorTheme.DEEP_ORANGE -> layout =
                                R.layout.indicator_side_deep_orange_outlined_square
                            IndicatorTheme.GRAY -> layout =
                                R.layout.indicator_side_gray_outlined_square
                            IndicatorTheme.BLUE_GRAY -> layout =
                                R.layout.indicator_side_blue_gray_outlined_square
                            // Same NONE rule as the other side-by-side tables, keeping the hidden
                            // default for a disabled theme even when a square outline was
                            // requested.
                            IndicatorTheme.NONE -> layout = R.layout.indicator_hidden
                        }
                    }
                }
            }
            // Side-by-side layouts must not be replaced by the regular ones below
            return layout
        }

        // Regular path, reached only for types other than SIDE_BY_SIDE. Its nesting is identical
        // to the side-by-side block, but resource names carry no "side_" segment and control falls
        // through to the final return instead of returning early.
        if (shape == IndicatorShape.CIRCLE) {
            // A style value that matches neither branch here leaves layout at the hidden default
            // set at the top of the method.
            when (style) {
                IndicatorStyle.SOLID -> {
                    // Solid circles for the regular path; for example a non-side type with THEMED,
                    // CIRCLE, SOLID gives indicator_themed_solid_circle.
                    when (theme) {
                        IndicatorTheme.BLACK -> layout = R.layout.indicator_black_solid_circle
                        IndicatorTheme.THEMED -> layout = R.layout.indicator_themed_solid_circle
                        IndicatorTheme.RED -> layout = R.layout.indicator_red_solid_circle
                        IndicatorTheme.PINK -> layout = R.layout.indicator_pink_solid_circle
                        IndicatorTheme.DEEP_PURPLE -> layout =
                            R.layout.indicator_deep_purple_solid_circle

                        IndicatorTheme.INDIGO -> layout = R.layout.indicator_indigo_solid_circle
                        IndicatorTheme.BLUE -> layout = R.layout.indicator_blue_solid_circle
                        IndicatorTheme.LIGHT_BLUE -> layout =
                            R.layout.indicator_light_blue_solid_circle

                        IndicatorTheme.CYAN -> layout = R.layout.indicator_cyan_solid_circle
                        IndicatorTheme.TEAL -> layout = R.layout.indicator_teal_solid_circle
                        IndicatorTheme.GREEN -> layout = R.layout.indicator_green_solid_circle
                        IndicatorTheme.LIGHT_GREEN -> layout =
                            R.layout.indicator_light_green_solid_circle

                        IndicatorTheme.LIME -> layout = R.layout.indicator_lime_solid_circle
                        IndicatorTheme.YELLOW -> layout = R.layout.indicator_yellow_solid_circle
                        IndicatorTheme.AMBER -> layout = R.layout.indicator_amber_solid_circle
                        IndicatorTheme.ORANGE -> layout = R.layout.indicator_orange_solid_circle
                        IndicatorTheme.DEEP_ORANGE -> layout =
                            R.layout.indicator_deep_orange_solid_circle

                        IndicatorTheme.GRAY -> layout = R.layout.indicator_gray_solid_circle
                        IndicatorTheme.BLUE_GRAY -> layout =
                            R.layout.indicator_blue_gray_solid_circle
                        // NONE in the regular family behaves exactly as in the side-by-side
                        // tables: the indicator is hidden regardless of the shape and style passed
                        // in.
                        IndicatorTheme.NONE -> layout = R.layout.indicator_hidden
                    }
                }

                // Outlined circles for the regular path; for instance GRAY with CIRCLE and OUTLINE
                // yields indicator_gray_outlined_circle, and TEAL yields
                // indicator_teal_outlined_circle.
                IndicatorStyle.OUTLINE -> {
                    when (theme) {
                        IndicatorTheme.BLACK -> layout = R.layout.indicator_black_outlined_circle
                        IndicatorTheme.THEMED -> layout = R.layout.indicator_themed_outlined_circle
                        IndicatorTheme.RED -> layout = R.layout.indicator_red_outlined_circle
                        IndicatorTheme.PINK -> layout = R.layout.indicator_pink_outlined_circle
                        IndicatorTheme.DEEP_PURPLE -> layout =
                            R.layout.indicator_deep_purple_outlined_circle

                        IndicatorTheme.INDIGO -> layout = R.layout.indicator_indigo_outlined_circle
                        IndicatorTheme.BLUE -> layout = R.layout.indicator_blue_outlined_circle
                        IndicatorTheme.LIGHT_BLUE -> layout =
                            R.layout.indicator_light_blue_outlined_circle

                        IndicatorTheme.CYAN -> layout = R.layout.indicator_cyan_outlined_circle
                        IndicatorTheme.TEAL -> layout = R.layout.indicator_teal_outlined_circle
                        IndicatorTheme.GREEN -> layout = R.layout.indicator_green_outlined_circle
                        IndicatorTheme.LIGHT_GREEN -> layout =
                            R.layout.indicator_light_green_outlined_circle

                        IndicatorTheme.LIME -> layout = R.layout.indicator_lime_outlined_circle
                        IndicatorTheme.YELLOW -> layout = R.layout.indicator_yellow_outlined_circle
                        IndicatorTheme.AMBER -> layout = R.layout.indicator_amber_outlined_circle
                        IndicatorTheme.ORANGE -> layout = R.layout.indicator_orange_outlined_circle
                        IndicatorTheme.DEEP_ORANGE -> layout =
                            R.layout.indicator_deep_orange_outlined_circle

                        IndicatorTheme.GRAY -> layout = R.layout.indicator_gray_outlined_circle
                        IndicatorTheme.BLUE_GRAY -> layout =
                            R.layout.indicator_blue_gray_outlined_circle
                        IndicatorTheme.NONE -> layout = R.layout.indicator_hidden
                    }
                }
            }
        } else if (shape == IndicatorShape.SQUARE) {
            when (style) {
                // Example: a non-side type with AMBER, SQUARE, SOLID ends in this table with
                // indicator_amber_solid_square.
                IndicatorStyle.SOLID -> {
                    when (theme) {
                        IndicatorTheme.BLACK -> layout = R.layout.indicator_black_solid_square
                        IndicatorTheme.THEMED -> layout = R.layout.indicator_themed_solid_square
                        IndicatorTheme.RED -> layout = R.layout.indicator_red_solid_square
                        IndicatorTheme.PINK -> layout = R.layout.indicator_pink_solid_square
                        IndicatorTheme.DEEP_PURPLE -> layout =
                            R.layout.indicator_deep_purple_solid_square

                        IndicatorTheme.INDIGO -> layout = R.layout.indicator_indigo_solid_square
                        IndicatorTheme.BLUE -> layout = R.layout.indicator_blue_solid_square
                        IndicatorTheme.LIGHT_BLUE -> layout =
                            R.layout.indicator_light_blue_solid_square

                        IndicatorTheme.CYAN -> layout = R.layout.indicator_cyan_solid_square
                        IndicatorTheme.TEAL -> layout = R.layout.indicator_teal_solid_square
                        IndicatorTheme.GREEN -> layout = R.layout.indicator_green_solid_square
                        IndicatorTheme.LIGHT_GREEN -> layout =
                            R.layout.indicator_light_green_solid_square

                        IndicatorTheme.LIME -> layout = R.layout.indicator_lime_solid_square
                        IndicatorTheme.YELLOW -> layout = R.layout.indicator_yellow_solid_square
                        IndicatorTheme.AMBER -> layout = R.layout.indicator_amber_solid_square
                        IndicatorTheme.ORANGE -> layout = R.layout.indicator_orange_solid_square
                        IndicatorTheme.DEEP_ORANGE -> layout =
                            R.layout.indicator_deep_orange_solid_square

                        IndicatorTheme.GRAY -> layout = R.layout.indicator_gray_solid_square
                        IndicatorTheme.BLUE_GRAY -> layout =
                            R.layout.indicator_blue_gray_solid_square
                        IndicatorTheme.NONE -> layout = R.layout.indicator_hidden
                    }
                }

                // Outlined squares, the last of the eight tables. As in every table, assigning
                // layout is the only work an entry does, so after one entry runs control goes
                // straight to the final return.
                IndicatorStyle.OUTLINE -> {
                    when (theme) {
                        IndicatorTheme.BLACK -> layout = R.layout.indicator_black_outlined_square
                        IndicatorTheme.THEMED -> layout = R.layout.indicator_themed_outlined_square
                        IndicatorTheme.RED -> layout = R.layout.indicator_red_outlined_square
                        IndicatorTheme.PINK -> layout = R.layout.indicator_pink_outlined_square
                        IndicatorTheme.DEEP_PURPLE -> layout =
                            R.layout.indicator_deep_purple_outlined_square

                        IndicatorTheme.INDIGO -> layout = R.layout.indicator_indigo_outlined_square
                        IndicatorTheme.BLUE -> layout = R.layout.indicator_blue_outlined_square
                        IndicatorTheme.LIGHT_BLUE -> layout =
                            R.layout.indicator_light_blue_outlined_square

                        IndicatorTheme.CYAN -> layout = R.layout.indicator_cyan_outlined_square
                        IndicatorTheme.TEAL -> layout = R.layout.indicator_teal_outlined_square
                        IndicatorTheme.GREEN -> layout = R.layout.indicator_green_outlined_square
                        IndicatorTheme.LIGHT_GREEN -> layout =
                            R.layout.indicator_light_green_outlined_square

                        IndicatorTheme.LIME -> layout = R.layout.indicator_lime_outlined_square
                        IndicatorTheme.YELLOW -> layout = R.layout.indicator_yellow_outlined_square
                        IndicatorTheme.AMBER -> layout = R.layout.indicator_amber_outlined_square
                        IndicatorTheme.ORANGE -> layout = R.layout.indicator_orange_outlined_square
                        IndicatorTheme.DEEP_ORANGE -> layout =
                            R.layout.indicator_deep_orange_outlined_square

                        IndicatorTheme.GRAY -> layout = R.layout.indicator_gray_outlined_square
                        IndicatorTheme.BLUE_GRAY -> layout =
                            R.layout.indicator_blue_gray_outlined_square
                        // Final NONE entry; together with the default and the shape fallback it is
                        // one of three ways this method can return indicator_hidden.
                        IndicatorTheme.NONE -> layout = R.layout.indicator_hidden
                    }
                }
            }
        }
        // Single exit for the regular path: returns whichever id the branches assigned, or the
        // hidden default if none matched. For a SIDE_BY_SIDE type this line is never reached,
        // because that block has already returned.
        return layout
    }
}
