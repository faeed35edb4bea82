/*
 * Splits a debugger type string into a package path and a type name, returning null for anything
 * that is not a plain named type.
 */
package com.selradex.dlv;

import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DlvNamedType {
  private final @NotNull DlvPackagePath myDlvPackagePath;
  private final @NotNull String myTypeName;

  private DlvNamedType(@NotNull DlvPackagePath dlvPackagePath, @NotNull String typeName) {
    myDlvPackagePath = dlvPackagePath;
    myTypeName = typeName;
  }

  @NotNull DlvPackagePath getDlvPackagePath() {
    return myDlvPackagePath;
  }

  @NotNull String getPackagePath() {
    return myDlvPackagePath.getPackagePath();
  }

  @NotNull String getTypeName() {
    return myTypeName;
  }

  boolean isFromMainPackage() {
    // A package path of "main" counts only when it is not flagged as a _test package.
    return "main".equals(getPackagePath()) && !isFromTestPackage();
  }

  boolean isFromTestPackage() {
    return myDlvPackagePath.isTestPackage();
  }

  static @Nullable DlvNamedType parse(@NotNull String dlvTypeString) {
    // One leading pointer star is removed; e.g. "*pkg.T" becomes "pkg.T".
    dlvTypeString = StringUtil.trimStart(dlvTypeString, "*");

    // Brackets, parentheses, spaces, commas, semicolons and < mark composite or generic types,
    // which are rejected.
    if (StringUtil.containsAnyChar(dlvTypeString, "{}[]() ,;<")) {
      return null;
    }

    // The last dot splits path from name because package paths may contain dots: "a.b/c.T" gives
    // path "a.b/c" and name "T".
    int lastDot = dlvTypeString.lastIndexOf('.');
    if (lastDot == -1) {
      // A name without a dot gets the shared empty path.
      return new DlvNamedType(DlvPackagePath.getEmptyPackagePath(), dlvTypeString);
    }

    DlvPackagePath prefix = DlvPackagePath.parse(dlvTypeString.substring(0, lastDot));
    // Null when the path part holds a malformed escape.
    return prefix != null ? new DlvNamedType(prefix, dlvTypeString.substring(lastDot + 1)) : null;
  }
}
