// Stand-in for the host: VersionComparatorUtil, compares version strings part by part.
package com.intellij.util.text;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VersionComparatorUtil {
  /** Orders "1.9" before "1.10"; numbers compare as numbers, words as text, and a release after its "beta"/"rc". */
  public static final Comparator<String> COMPARATOR = VersionComparatorUtil::compare;

  private VersionComparatorUtil() {
  }

  public static int compare(@Nullable String v1, @Nullable String v2) {
    if (v1 == null) return v2 == null ? 0 : -1;
    if (v2 == null) return 1;
    List<String> p1 = split(v1);
    List<String> p2 = split(v2);
    for (int i = 0; i < Math.max(p1.size(), p2.size()); i++) {
      String a = i < p1.size() ? p1.get(i) : null;
      String b = i < p2.size() ? p2.get(i) : null;
      int result = comparePart(a, b);
      if (result != 0) return result;
    }
    return 0;
  }

  private static int comparePart(@Nullable String a, @Nullable String b) {
    if (a == null) return b == null ? 0 : isNumber(b) ? -1 : 1;
    if (b == null) return isNumber(a) ? 1 : -1;
    boolean n1 = isNumber(a);
    boolean n2 = isNumber(b);
    if (n1 && n2) {
      String x = a.replaceFirst("^0+(?=.)", "");
      String y = b.replaceFirst("^0+(?=.)", "");
      return x.length() != y.length() ? Integer.compare(x.length(), y.length()) : x.compareTo(y);
    }
    if (n1) return 1;
    if (n2) return -1;
    // Words compare alphabetically here, ignoring case, while the host ranks known words such as
    // "eap", "alpha", "beta" and "rc" by a fixed priority, so "1.0-alpha" sorts before "1.0-eap"
    // here but after it in the host.
    return a.compareToIgnoreCase(b);
  }

  private static boolean isNumber(@NotNull String s) {
    return !s.isEmpty() && Character.isDigit(s.charAt(0));
  }

  private static @NotNull List<String> split(@NotNull String version) {
    List<String> parts = new ArrayList<>();
    int i = 0;
    while (i < version.length()) {
      char c = version.charAt(i);
      int start = i;
      if (Character.isDigit(c)) {
        while (i < version.length() && Character.isDigit(version.charAt(i))) i++;
      }
      else if (Character.isLetter(c)) {
        while (i < version.length() && Character.isLetter(version.charAt(i))) i++;
      }
      else {
        i++;
        continue;
      }
      parts.add(version.substring(start, i));
    }
    return parts;
  }
}
