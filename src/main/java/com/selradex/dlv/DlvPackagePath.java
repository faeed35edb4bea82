/*
 * Holds a package path decoded from the debugger's escaped form, together with a flag telling
 * whether it named a _test package. parse strips one trailing _test, decodes each %xx escape into
 * a single byte and rebuilds the string as UTF-8.
 */
package com.selradex.dlv;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DlvPackagePath extends Pair<String, Boolean> {
  /**
   * Shared instance returned for type names that have no package part.
   */
  private static final DlvPackagePath EMPTY = new DlvPackagePath("", false);

  private DlvPackagePath(@NotNull String packagePath, boolean testPackage) {
    super(packagePath, testPackage);
  }

  public @NotNull String getPackagePath() {
    return first;
  }

  public boolean isTestPackage() {
    return second;
  }

  public static @Nullable DlvPackagePath parse(@NotNull String packagePath) {
    String trimmed = StringUtil.trimEnd(packagePath, "_test");
    // E.g. "p_test" gives "p" with the flag set; only one trailing suffix is removed.
    boolean isTestPackage = !trimmed.equals(packagePath);

    // Only lowercase hex digits are accepted, so an escape with uppercase digits makes parse
    // return null.
    String hex = "0123456789abcdef";
    byte[] bytes = trimmed.getBytes(StandardCharsets.UTF_8);
    byte[] decodedBytes = new byte[bytes.length]; // esc encoding should only shorten the string
    int j = 0;
    for (int i = 0; i < bytes.length; ) {
      // Masking with 0xFF reads the byte as unsigned, so bytes of multi-byte UTF-8 characters
      // never equal '%'.
      char c = (char)(bytes[i] & 0xFF);

      if (c != '%') {
        decodedBytes[j++] = bytes[i++];
      }
      else if (i < bytes.length - 2) {
        char b1 = (char)(bytes[i + 1] & 0xFF);
        char b2 = (char)(bytes[i + 2] & 0xFF);

        int idx1 = hex.indexOf(b1), idx2 = hex.indexOf(b2);
        if (idx1 < 0 || idx2 < 0) {
          return null;
        }

        // E.g. "%41": idx1 is 4 and idx2 is 1, giving (4 << 4) | 1 = 0x41 as one byte.
        decodedBytes[j++] = (byte)((idx1 << 4) | idx2);
        i += 3;
      }
      else {
        // A '%' followed by fewer than two bytes, such as a trailing "%" or "%4", makes the whole
        // path invalid.
        return null;
      }
    }

    // Only the first j bytes were filled; byte sequences that are not valid UTF-8 are replaced by
    // the String constructor.
    return new DlvPackagePath(new String(decodedBytes, 0, j, StandardCharsets.UTF_8), isTestPackage);
  }

  public static @NotNull DlvPackagePath getEmptyPackagePath() {
    return EMPTY;
  }
}
