/*
 * Defines a fixed set of app themes. Each has a position, a tech code used for lookup, a display
 * name, two thumbnail drawables, and dark and default flags. The private constructor limits
 * instances to the four companion constants, which the accessors and both lookups return, so
 * themes can be compared by identity.
 */
package app.cast.session

import hu.pelviza.online.v4.R

class Theme private constructor(
    val position: Int,
    val techCode: String,
    val name: String,
    val thumbResourceIds: Array<Int>,
    val isDark: Boolean,
    val isDefault: Boolean
) {
    /**
     * String conversions, for example in lists, show the display name.
     */
    override fun toString(): String {
        return name
    }

    companion object {
        private val LIGHT = Theme(1, "THEME_LIGHT", "Világos mód", arrayOf(R.drawable.thumb_light_1, R.drawable.thumb_light_2), false, false)
        private val DARK = Theme(2, "THEME_DARK", "Sötét mód", arrayOf(R.drawable.thumb_dark_1, R.drawable.thumb_dark_2), true, false)
        private val DARK_TURQUOISE = Theme(3, "THEME_DARK_TURQUOISE", "Sötét - Türkiz mód", arrayOf(R.drawable.thumb_dark_turquoise_1, R.drawable.thumb_dark_turquoise_2), true, false)
        /**
         * DEFAULT reuses the dark theme's name and thumbnails but has position 0. It is the only
         * instance with isDefault true.
         */
        private val DEFAULT = Theme(0, "THEME_DEFAULT", "Sötét mód", arrayOf(R.drawable.thumb_dark_1, R.drawable.thumb_dark_2), true, true)

        fun getLight() = LIGHT
        fun getDark() = DARK
        fun getDarkTurquoise() = DARK_TURQUOISE
        fun defaultTheme() = DEFAULT

        // Index 2 and the turquoise tech code both resolve to the dark theme.
        fun fromPosition(index: Int): Theme {
            // Any other index, such as -1 or 5, returns DEFAULT.
            return when (index) {
                0 -> Theme.getLight()
                1 -> Theme.getDark()
                2 -> Theme.getDark()
                else -> DEFAULT
            }
        }
        fun fromTechCode(techCode: String?): Theme {
            // A null or unrecognised code returns DEFAULT.
            return when (techCode) {
                Theme.getLight().techCode -> Theme.getLight()
                Theme.getDark().techCode -> Theme.getDark()
                Theme.getDarkTurquoise().techCode -> Theme.getDark()
                else -> DEFAULT
            }
        }
    }
}
