/*
 * Lists the three aspect ratio choices, and their declaration order sets each one's list position.
 */
package app.channels

enum class AspectRatio {
    ASPECT_FULL_SCREEN,
    ASPECT_16_9,
    ASPECT_4_3
}
