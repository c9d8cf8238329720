package app.codec

import gd.b_2
import gd.e_2
import java.io.EOFException

/**
 * Lowercase only, so the hex this table produces never contains A to F.
 */
private val HEX_DIGITS =
  b_2.a("0123456789abcdef")

internal fun getHexDigits(): ByteArray = HEX_DIGITS

@Throws(EOFException::class)
internal fun e_2.readUtf8Line(newline: Long): String {
  val result: String
  // A CR directly before the LF belongs to the line ending, so it is dropped from the result as
  // well.
  if (newline > 0 && e0(newline - 1) == '\r'.code.toByte()) {
    // Read everything until CR, then skip the CR and LF.
    result = p0(newline - 1L)
    o(2L)
  } else {
    // Read everything until LF, then skip the LF.
    result = p0(newline)
    o(1L)
  }
  return result
}
