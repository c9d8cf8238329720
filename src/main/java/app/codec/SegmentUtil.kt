package app.codec

import gd.x_2

/**
 * Looks for value in [array] between [fromIndex] inclusive and [toIndex] exclusive.
 * @return Index of value if it is found, otherwise (-(insertion point) - 1).
 * The insertion point is defined as the point at which the value would fit in
 * the array: the index of the first element greater than the value, or [toIndex], if all
 * searched elements are less than the specified key. Note that this guarantees that
 * the return value will be &gt;= 0 if and only if the key is found.
 */
fun binarySearchInts(
  array: IntArray,
  value: Int,
  fromIndex: Int,
  toIndex: Int,
): Int {
  var low = fromIndex
  var high = toIndex - 1

  while (low <= high) {
    // ushr keeps the midpoint correct even when low + high overflows Int.
    val mid = (low + high) ushr 1
    val midVal = array[mid]

    if (midVal < value)
      low = mid + 1
    else if (midVal > value)
      high = mid - 1
    else
      return mid // value found
  }
    return -(low + 1) // value not found.
}

/**
 * Binary-searches pos + 1 among the first F().size entries of E(); a miss yields its
 * insertion point.
 */
internal fun x_2.segmentIndexOf(pos: Int): Int {
  // A hit on pos + 1 and a miss both land on the first entry greater than pos. A miss cannot sit
  // on an entry equal to pos + 1, so its insertion point is the next larger entry.
  var i = binarySearchInts(E(), pos + 1, 0, F().size)
  if (i<0) {
    // inv() turns -(insertion point) - 1 back into the insertion point.
    i = i.inv()
  }
  return i
}
