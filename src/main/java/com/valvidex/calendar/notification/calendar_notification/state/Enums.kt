package com.valvidex.calendar.notification.calendar_notification.state

/**
 * These Int codes are what gets saved in preferences, so renumbering any entry changes how stored
 * settings are read back.
 */
object Enums{
    /**
     * A type-safe mapper for converting stored Int values
     * to [NotificationType]s and back.
     */
    object NotificationTypeMapper {

        /**
         * Maps an Int value to a [NotificationType].
         *
         * Initial Value: Int 0 -> [NotificationType.MONTH]
         * 2 -> [NotificationType.AGENDA]
         * 3 -> [NotificationType.HYBRID]
         * 4 -> [NotificationType.SIDE_BY_SIDE]
         * 5 -> [NotificationType.NONE]
         *
         * @param value The [Int] value to map.
         * @return The matching [NotificationType].
         */
        fun mapTo(value: Int): NotificationType = when (value) {
            // Value 1 has no branch and falls to MONTH like any unknown value; mapFrom never
            // produces 1.
            2 -> NotificationType.AGENDA
            3 -> NotificationType.HYBRID
            4 -> NotificationType.SIDE_BY_SIDE
            5 -> NotificationType.NONE
            else -> NotificationType.MONTH
        }

        /**
         * Maps a [NotificationType] to the corresponding Int value.
         *
         * @param type The [NotificationType] to map.
         * @return The Int value corresponding to the provided [NotificationType].
         */
        fun mapFrom(type: NotificationType): Int = when (type) {
            // Exhaustive when: a new NotificationType will not compile until it gets a code here,
            // but mapTo needs its branch added by hand.
            NotificationType.MONTH -> 0
            NotificationType.AGENDA -> 2
            NotificationType.HYBRID -> 3
            NotificationType.SIDE_BY_SIDE -> 4
            NotificationType.NONE -> 5
        }
    }

    /**
     * A type-safe mapper for converting stored Int values
     * to [IconStyle]s and back.
     */
    object IconStyleMapper {

        /**
         * Maps an Int value to a [IconStyle].
         *
         * Initial Value: Int 0 -> [IconStyle.FULL_DATE]
         * 1 -> [IconStyle.WEEKDAY]
         * 2 -> [IconStyle.DAY]
         * 3 -> [IconStyle.EVENT_COUNT]
         * 4 -> [IconStyle.WEEK_NUMBER]
         *
         * @param value The [Int] value to map.
         * @return The matching [IconStyle].
         */
        fun mapTo(value: Int): IconStyle = when (value) {
            // Codes do not follow IconStyle's declaration order, where DAY comes before WEEKDAY,
            // so ordinal cannot stand in for this mapping.
            1 -> IconStyle.WEEKDAY
            2 -> IconStyle.DAY
            3 -> IconStyle.EVENT_COUNT
            4 -> IconStyle.WEEK_NUMBER
            else -> IconStyle.FULL_DATE
        }

        /**
         * Maps a [IconStyle] to the corresponding Int value.
         *
         * @param type The [IconStyle] to map.
         * @return The Int value corresponding to the provided [IconStyle].
         */
        fun mapFrom(type: IconStyle): Int = when (type) {
            IconStyle.FULL_DATE -> 0
            IconStyle.WEEKDAY -> 1
            IconStyle.DAY -> 2
            IconStyle.EVENT_COUNT -> 3
            IconStyle.WEEK_NUMBER -> 4
        }
    }

    /**
     * A type-safe mapper for converting stored Int values
     * to [WeekStart]s and back.
     */
    object WeekStartMapper {

        /**
         * Maps an Int value to a [WeekStart].
         *
         * Initial Value: Int 0 -> [WeekStart.SUNDAY]
         * 1 -> [WeekStart.MONDAY]
         * 2 -> [WeekStart.SATURDAY]
         *
         * @param value The [Int] value to map.
         * @return The matching [WeekStart].
         */
        fun mapTo(value: Int): WeekStart = when (value) {
            // Any Int other than 1 or 2, including negatives, reads as SUNDAY.
            1 -> WeekStart.MONDAY
            2 -> WeekStart.SATURDAY
            else -> WeekStart.SUNDAY
        }

        /**
         * Maps a [WeekStart] to the corresponding Int value.
         *
         * @param type The [WeekStart] to map.
         * @return The Int value corresponding to the provided [WeekStart].
         */
        fun mapFrom(type: WeekStart): Int = when (type) {
            WeekStart.SUNDAY -> 0
            WeekStart.MONDAY -> 1
            WeekStart.SATURDAY -> 2
        }
    }


    /**
     * A type-safe mapper for converting stored Int values
     * to [IndicatorStyle]s and back.
     */
    object IndicatorStyleMapper {

        /**
         * Maps an Int value to a [IndicatorStyle].
         *
         * Initial Value: Int 0 -> [IndicatorStyle.SOLID]
         * 1 -> [IndicatorStyle.OUTLINE]
         *
         * @param value The [Int] value to map.
         * @return The matching [IndicatorStyle].
         */
        fun mapTo(value: Int): IndicatorStyle = when (value) {
            // SOLID is 0 although OUTLINE is declared first in IndicatorStyle.
            1 -> IndicatorStyle.OUTLINE
            else -> IndicatorStyle.SOLID
        }

        /**
         * Maps a [IndicatorStyle] to the corresponding Int value.
         *
         * @param type The [IndicatorStyle] to map.
         * @return The Int value corresponding to the provided [IndicatorStyle].
         */
        fun mapFrom(type: IndicatorStyle): Int = when (type) {
            IndicatorStyle.SOLID -> 0
            IndicatorStyle.OUTLINE -> 1
        }
    }

    /**
     * A type-safe mapper for converting stored Int values
     * to [IndicatorShape]s and back.
     */
    object IndicatorShapeMapper {

        /**
         * Maps an Int value to a [IndicatorShape].
         *
         * Initial Value: Int 0 -> [IndicatorShape.CIRCLE]
         * 1 -> [IndicatorShape.SQUARE]
         *
         * @param value The [Int] value to map.
         * @return The matching [IndicatorShape].
         */
        fun mapTo(value: Int): IndicatorShape = when (value) {
            // Unlike the other mappers, the fallback here is the code-1 value: every non-zero Int,
            // such as -1 or 7, reads as SQUARE.
            0 -> IndicatorShape.CIRCLE
            else -> IndicatorShape.SQUARE
        }

        /**
         * Maps a [IndicatorShape] to the corresponding Int value.
         *
         * @param type The [IndicatorShape] to map.
         * @return The Int value corresponding to the provided [IndicatorShape].
         */
        fun mapFrom(type: IndicatorShape): Int = when (type) {
            IndicatorShape.CIRCLE -> 0
            IndicatorShape.SQUARE -> 1
        }
    }

    /**
     * A type-safe mapper for converting stored Int values
     * to [IndicatorTheme]s and back.
     */
    object IndicatorThemeMapper {

        /**
         * Maps an Int value to a [IndicatorTheme].
         *
         * Initial Value: Int 0 -> [IndicatorTheme.NONE]
         * 1~19 -> the other themes, in declaration order
         *
         * @param value The [Int] value to map.
         * @return The matching [IndicatorTheme].
         */
        fun mapTo(value: Int): IndicatorTheme = when (value) {
            // Codes follow IndicatorTheme's declaration order from 0 to 19; anything below 0 or
            // above 19 reads as NONE.
            1 -> IndicatorTheme.BLACK
            2 -> IndicatorTheme.THEMED
            3 -> IndicatorTheme.RED
            4 -> IndicatorTheme.PINK
            5 -> IndicatorTheme.DEEP_PURPLE
            6 -> IndicatorTheme.INDIGO
            7 -> IndicatorTheme.BLUE
            8 -> IndicatorTheme.LIGHT_BLUE
            9 -> IndicatorTheme.CYAN
            10 -> IndicatorTheme.TEAL
            11 -> IndicatorTheme.GREEN
            12 -> IndicatorTheme.LIGHT_GREEN
            13 -> IndicatorTheme.LIME
            14 -> IndicatorTheme.YELLOW
            15 -> IndicatorTheme.AMBER
            16 -> IndicatorTheme.ORANGE
            17 -> IndicatorTheme.DEEP_ORANGE
            18 -> IndicatorTheme.GRAY
            19 -> IndicatorTheme.BLUE_GRAY
            else -> IndicatorTheme.NONE
        }

        /**
         * Maps a [IndicatorTheme] to the corresponding Int value.
         *
         * @param type The [IndicatorTheme] to map.
         * @return The Int value corresponding to the provided [IndicatorTheme].
         */
        fun mapFrom(type: IndicatorTheme): Int = when (type) {
            // A new IndicatorTheme constant must get the next free code here and a matching branch
            // in mapTo, or it reads back as NONE.
            IndicatorTheme.NONE -> 0
            IndicatorTheme.BLACK -> 1
            IndicatorTheme.THEMED -> 2
            IndicatorTheme.RED -> 3
            IndicatorTheme.PINK -> 4
            IndicatorTheme.DEEP_PURPLE -> 5
            IndicatorTheme.INDIGO -> 6
            IndicatorTheme.BLUE -> 7
            IndicatorTheme.LIGHT_BLUE -> 8
            IndicatorTheme.CYAN -> 9
            IndicatorTheme.TEAL -> 10
            IndicatorTheme.GREEN -> 11
            IndicatorTheme.LIGHT_GREEN -> 12
            IndicatorTheme.LIME -> 13
            IndicatorTheme.YELLOW -> 14
            IndicatorTheme.AMBER -> 15
            IndicatorTheme.ORANGE -> 16
            IndicatorTheme.DEEP_ORANGE -> 17
            IndicatorTheme.GRAY -> 18
            IndicatorTheme.BLUE_GRAY -> 19
        }
    }

    /**
     * A type-safe mapper for converting stored Int values
     * to [TrialStatus]es and back.
     */
    object TrialStatusMapper {

        // 2 hours
        const val durationInMinutes = 2 * 60

        /**
         * Maps an Int value to a [TrialStatus].
         *
         * Initial Value: Int 0 -> [TrialStatus.AVAILABLE]
         * 1 -> [TrialStatus.EXPIRED]
         * other -> [TrialStatus.ACTIVE]
         *
         * @param value The [Int] value to map.
         * @return The matching [TrialStatus].
         */
        fun mapTo(value: Int): TrialStatus = when (value) {
            // Only 0 and 1 have fixed branches; any other stored Int, such as 2 from mapFrom or
            // -5, reads as ACTIVE.
            0 -> TrialStatus.AVAILABLE
            1 -> TrialStatus.EXPIRED
            else -> TrialStatus.ACTIVE
        }

        /**
         * Maps a [TrialStatus] to the corresponding Int value.
         *
         * @param type The [TrialStatus] to map.
         * @return The Int value corresponding to the provided [TrialStatus].
         */
        fun mapFrom(type: TrialStatus): Int = when (type) {
            TrialStatus.AVAILABLE -> 0
            TrialStatus.EXPIRED -> 1
            // ACTIVE is stored as 2, which mapTo reads back only through its else branch.
            TrialStatus.ACTIVE -> 2
        }
    }
}
