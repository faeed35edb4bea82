/*
 * Splits a Delve function name into its package path and the rest of the name.
 */
package com.selradex.dlv;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DlvFunc {
  private final DlvPackagePath myDlvPackagePath;
  private final String myName;

  private DlvFunc(@NotNull DlvPackagePath dlvPackagePath, @NotNull String name) {
    myDlvPackagePath = dlvPackagePath;
    myName = name;
  }

  @NotNull
  public DlvPackagePath getDlvPackagePath() {
    return myDlvPackagePath;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  public static DlvFunc parse(@NotNull String func) {
    int fnPos = func.lastIndexOf('.');
    if (fnPos == -1) {
      return null;
    }
    int pkgPos = func.lastIndexOf('/');
    if (pkgPos == -1) {
      pkgPos = 0;
    }
    // The first dot after the last slash ends the package. "github.com/a/b.T.M" gives package
    // "github.com/a/b" and name "T.M". With no slash the search starts at 0, so "main.f" gives
    // "main" and "f".
    int nextDot = func.indexOf('.', pkgPos);
    DlvPackagePath dlvPackagePath = DlvPackagePath.parse(func.substring(0, nextDot));
    if (dlvPackagePath == null) {
      return null;
    }
    return new DlvFunc(dlvPackagePath, func.substring(nextDot + 1));
  }
}
