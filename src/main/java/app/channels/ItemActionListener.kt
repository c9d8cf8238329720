/*
 * Single callback contract for acting on an arbitrary list item.
 */
package app.channels

interface ItemActionListener {
    fun onItemAction(item: Any)
}
