/*
 * Holds one menu entry's label string id, icon drawable id and top and bottom divider resource
 * ids; MenuAdapter treats 0 as no icon or divider.
 */
package app.channels

class MenuItem(
    private val labelRes: Int,
    iconDrawRes: Int,
    private val topDividerRes: Int,
    private val bottomDividerRes: Int
) {
    private val iconRes: Int = iconDrawRes

    fun getBottomDividerRes(): Int {
        return bottomDividerRes
    }

    fun getIconRes(): Int {
        return iconRes
    }

    fun getLabelRes(): Int {
        return labelRes
    }

    fun getTopDividerRes(): Int {
        return topDividerRes
    }
}
