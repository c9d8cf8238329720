package app.codec

import gd.e_2
import gd.h_2

/**
 * Lowercase only; a digit's index in the array equals its value.
 */
private val HEX_DIGIT_CHARS =
  charArrayOf(
    '0',
    '1',
    '2',
    '3',
    '4',
    '5',
    '6',
    '7',
    '8',
    '9',
    'a',
    'b',
    'c',
    'd',
    'e',
    'f',
  )

internal fun getHexDigitChars(): CharArray = HEX_DIGIT_CHARS

/**
 * Returns the number of UTF-16 chars taken by the first [codePointCount] code points of this
 * UTF-8 encoded `ByteArray`. It does so without allocating a `String`.
 */
internal fun ByteArray.utf16Length(codePointCount: Int): Int =
  utf8ToUtf16Length(this, codePointCount)



/**
 * Accepts both cases, unlike the tables above, and throws IllegalArgumentException on any other
 * char.
 */
internal val Char.hexDigitValue: Int
  get() = parseHexDigit(this)

/**
 * Returns the number of UTF-16 chars taken by the first [codePointCount] code points of
 * [byteArray] decoded as UTF-8, or by all of them if there are fewer.
 *
 * Returns -1 if a control character other than CR or LF, U+FFFD or a malformed sequence comes
 * before that many code points were counted.
 */
private fun utf8ToUtf16Length(
  byteArray: ByteArray,
  codePointCount: Int,
): Int {
  val byteCount = byteArray.size
  var i = 0
  var utf16Count = 0
  var cpCount = 0
  // The count stops at the first of three points: the end of the array, the wanted number of code
  // points, or the first rejected sequence.
  while (i < byteCount) {
    // A malformed sequence ends the count: the result only stands if no more code points were wanted.
    val b0 = byteArray[i].toInt()

    // 0xxxxxxx
    if (b0 >= 0) {
      // The post-increment compares before counting this code point. With codePointCount 0 the
      // function returns 0 at the first code point, and with "aé" and a count of 1 it returns 1.
      if (cpCount++ == codePointCount) {
        return utf16Count
      }
      // This rejects C0 controls except LF and CR, DEL, C1 controls and U+FFFD. The same test
      // repeats for every sequence length.
      if (b0 != '\n'.code && b0 != '\r'.code && (b0 in 0..31 || b0 in 127..159) || b0 == 0xfffd) {
        return -1
      }
      utf16Count += if (b0 < 0x10000) {
        1 // A UTF-16 char can carry such code point.
      } else {
        2 // A UTF-16 surrogate pair must carry such code point.
      }
      i += 1
      // A run of ASCII bytes is counted here without going back through the lead-byte dispatch.
      while (i < byteCount) {
        // Check for remaining 0xxxxxxx code points in bulk
        val bN = byteArray[i].toInt()
        if (bN < 0) {
          break
        }
        if (cpCount++ == codePointCount) {
          return utf16Count
        }
        if (bN != '\n'.code && bN != '\r'.code && (bN in 0..31 || bN in 127..159) || bN == 0xfffd) {
          return -1
        }
        utf16Count += if (bN < 0x10000) 1 else 2
        i += 1
      }
      continue
    }

    // 110xxxxx 10xxxxxx
    if (b0 shr 5 == -2) {
      // A sequence cut off at the end of the array still gives a valid result if enough code
      // points were already counted.
      if (byteCount <= i + 1) {
        return if (cpCount == codePointCount) utf16Count else -1
      }
      val b1 = byteArray[i + 1].toInt()
      if ((b1 and 0xc0) != 0x80) {
        return if (cpCount == codePointCount) utf16Count else -1
      }
      // The xor with 0xf80 removes the 110 and 10 marker bits and the sign extension. For bytes C3
      // A9, b0 is -61 and b1 is -87, which gives 0xE9 (é).
      val codePoint = b1 xor
        0xf80 xor
        (b0 shl 6)

      // Any code point below 0x80 fits in one byte, so a two-byte form of it is rejected.
      if (codePoint < 0x80) {
        return if (cpCount == codePointCount) utf16Count else -1 // Reject overlong encoding error.
      }

      if (cpCount++ == codePointCount) {
        return utf16Count
      }
      if (codePoint != '\n'.code && codePoint != '\r'.code &&
        (codePoint in 0..31 || codePoint in 127..159) || codePoint == 0xfffd
      ) {
        return -1
      }
      utf16Count += if (codePoint < 0x10000) {
        1 // A UTF-16 char can carry such code point.
      } else {
        2 // A UTF-16 surrogate pair must carry such code point.
      }
      i += 2
      continue
    }

    // 1110xxxx 10xxxxxx 10xxxxxx
    if (b0 shr 4 == -2) {
      if (byteCount <= i + 2) {
        return if (cpCount == codePointCount) utf16Count else -1
      }
      val b1 = byteArray[i + 1].toInt()
      if ((b1 and 0xc0) != 0x80) {
        return if (cpCount == codePointCount) utf16Count else -1
      }
      val b2 = byteArray[i + 2].toInt()
      if ((b2 and 0xc0) != 0x80) {
        return if (cpCount == codePointCount) utf16Count else -1
      }
      // The constant cancels the 1110 and 10 marker bits and the sign extension of b0. For bytes
      // E2 82 AC this gives 0x20AC.
      val codePoint = b2 xor
        -0x1e080 xor
        (b1 shl 6) xor
        (b0 shl 12)

      if (codePoint < 0x0800) {
        return if (cpCount == codePointCount) utf16Count else -1 // Reject overlong encoding error.
      }
      if (codePoint in 0xd800..0xdfff) {
        // Reject UTF-16 surrogates, which are not for encoding by spec.
        return if (cpCount == codePointCount) utf16Count else -1
      }

      if (cpCount++ == codePointCount) {
        return utf16Count
      }
      if (codePoint != '\n'.code && codePoint != '\r'.code &&
        (codePoint in 0..31 || codePoint in 127..159) || codePoint == 0xfffd
      ) {
        return -1
      }
      utf16Count += if (codePoint < 0x10000) {
        1 // A UTF-16 char can carry such code point.
      } else {
        2 // A UTF-16 surrogate pair must carry such code point.
      }
      i += 3
      continue
    }

    // 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx
    if (b0 shr 3 == -2) {
      if (byteCount <= i + 3) {
        return if (cpCount == codePointCount) utf16Count else -1
      }
      val b1 = byteArray[i + 1].toInt()
      if ((b1 and 0xc0) != 0x80) {
        return if (cpCount == codePointCount) utf16Count else -1
      }
      val b2 = byteArray[i + 2].toInt()
      if ((b2 and 0xc0) != 0x80) {
        return if (cpCount == codePointCount) utf16Count else -1
      }
      val b3 = byteArray[i + 3].toInt()
      if ((b3 and 0xc0) != 0x80) {
        return if (cpCount == codePointCount) utf16Count else -1
      }
      // For bytes F0 9F 98 80 this gives 0x1F600, which counts as 2 UTF-16 chars.
      val codePoint = b3 xor
        0x381f80 xor
        (b2 shl 6) xor
        (b1 shl 12) xor
        (b0 shl 18)

      if (codePoint > 0x10ffff) {
        // Reject code points larger than Char.MAX_CODE_POINT
        return if (cpCount == codePointCount) utf16Count else -1
      }
      if (codePoint in 0xd800..0xdfff) {
        // Reject UTF-16 surrogates, which are not for encoding by spec.
        return if (cpCount == codePointCount) utf16Count else -1
      }
      if (codePoint < 0x010000) {
        return if (cpCount == codePointCount) utf16Count else -1 // Reject overlong encoding error.
      }

      if (cpCount++ == codePointCount) {
        return utf16Count
      }
      if (codePoint != '\n'.code && codePoint != '\r'.code &&
        (codePoint in 0..31 || codePoint in 127..159) || codePoint == 0xfffd
      ) {
        return -1
      }
      utf16Count += if (codePoint < 0x10000) {
        1 // A UTF-16 char can carry such code point.
      } else {
        2 // A UTF-16 surrogate pair must carry such code point.
      }
      i += 4
      continue
    }

    // Not a valid UTF-8 leading byte.
    return if (cpCount == codePointCount) utf16Count else -1
  }
  return utf16Count
}

internal fun h_2.commonWrite(buffer: e_2, offset: Int, byteCount: Int) {
    buffer.h(l(), offset, byteCount)
}

/**
 * Returns the integer value of this character as a hexadecimal digit, or throws if this
 * character is not hexadecimal.
 */
private fun parseHexDigit(char: Char): Int =
  when (char) {
    in '0'..'9' -> char - '0'
    in 'a'..'f' -> char - 'a' + 10
    in 'A'..'F' -> char - 'A' + 10
    else -> throw IllegalArgumentException("Unexpected hex digit: $char")
  }
