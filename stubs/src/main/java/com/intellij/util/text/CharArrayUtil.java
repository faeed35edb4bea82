// Stand-in for the host: CharArrayUtil, helpers over char sequences.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

public final class CharArrayUtil {
  private CharArrayUtil() {
  }

  /** Whether {@code buffer} holds {@code s} starting at {@code offset}. */
  public static boolean regionMatches(@NotNull CharSequence buffer, int offset, @NotNull CharSequence s) {
    if (offset < 0 || offset + s.length() > buffer.length()) return false;
    for (int i = 0; i < s.length(); i++) {
      if (buffer.charAt(offset + i) != s.charAt(i)) return false;
    }
    return true;
  }
}
