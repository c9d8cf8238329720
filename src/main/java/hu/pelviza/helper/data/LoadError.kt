/*
 * Bundles an exception with error text and a code, all private.
 */
package hu.pelviza.helper.data

class LoadError(
  private val exception: Exception,
  private val error: String,
  private val errorCode: Int
)
