/*
 * Callable object with no arguments whose invoke performs no work.
 */
package app.epg.fragments

import kotlin.jvm.internal.Lambda

internal object NoOpFunctionV : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        noOp()
    }

    fun noOp() {
        // Do nothing
    }
}
