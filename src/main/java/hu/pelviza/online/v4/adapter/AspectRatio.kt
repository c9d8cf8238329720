/*
 * Aspect ratio choices; their declaration order sets AspectAdapter's row order.
 */
package hu.pelviza.online.v4.adapter

enum class AspectRatio {
    ASPECT_FULL_SCREEN, ASPECT_16_9, ASPECT_4_3,
}
