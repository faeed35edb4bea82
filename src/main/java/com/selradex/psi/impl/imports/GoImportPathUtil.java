/*
 * Finds and strips a major-version path element such as "v2" in Go import paths;
 * findVersionElement scans segments from the end using isVersionElement, and removeVersion cuts
 * the found segment out together with its leading slash.
 */
package com.selradex.psi.impl.imports;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;

public class GoImportPathUtil {
  @NotNull
  public static String removeVersion(@NotNull String importPath) {
    TextRange versionElementRange = findVersionElement(importPath);
    if (versionElementRange.isEmpty()) {
      return importPath;
    }
    // Subtracting one drops the slash before the version, so "a/b/v2/c" gives "a/b" plus "/c",
    // which is "a/b/c".
    String beforeVersion = importPath.substring(0, versionElementRange.getStartOffset() - 1);
    String afterVersion = importPath.substring(versionElementRange.getEndOffset());

    assert !beforeVersion.endsWith("/") && (afterVersion.isEmpty() || afterVersion.startsWith("/"));

    return beforeVersion + afterVersion;
  }

  @NotNull
  static TextRange findVersionElement(@NotNull String importPath) {
    int startOffset = importPath.lastIndexOf('/');
    int endOffset = importPath.length();

    // The rightmost version segment wins, and the first segment, having no slash before it, is
    // never checked: "v2/x" yields an empty range.
    while (startOffset > -1) {
      CharSequence part = importPath.subSequence(startOffset + 1, endOffset);
      if (isVersionElement(part)) {
        return TextRange.create(startOffset + 1, endOffset);
      }
      endOffset = startOffset;
      startOffset = importPath.lastIndexOf('/', startOffset - 1);
    }
    return TextRange.EMPTY_RANGE;
  }

  static boolean isVersionElement(@NotNull CharSequence element) {
    // Accepts "v" and digits not starting with zero, other than "v1": "v2" and "v10" pass, while
    // "v", "v0", "v01", "v1" and "vx" fail.
    if (element.length() < 2 || element.charAt(0) != 'v' || element.charAt(1) == '0' || "v1".contentEquals(element)) {
      return false;
    }
    for (int j = 1; j < element.length(); j++) {
      if (!Character.isDigit(element.charAt(j))) {
        return false;
      }
    }
    return true;
  }
}
