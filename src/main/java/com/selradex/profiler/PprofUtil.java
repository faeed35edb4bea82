/*
 * Validation helper that accepts null or empty text, or text that parses to an int greater than
 * zero.
 */
package com.selradex.profiler;

import com.intellij.openapi.util.text.StringUtil;

public final class PprofUtil {
  private PprofUtil() {
  }

  public static boolean isPositiveIntOrEmpty(String value) {
    if (StringUtil.isEmpty(value)) {
      return true;
    }
    try {
      // "0", "-3" and "abc" give false, and "64" gives true; "99999999999" overflows int, throws,
      // and also gives false.
      int sampleRate = Integer.parseInt(value);
      return sampleRate > 0;
    }
    catch (NumberFormatException ignored) {
      return false;
    }
  }
}
