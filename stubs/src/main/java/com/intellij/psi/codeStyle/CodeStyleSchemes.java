// Stand-in for the host: the code style schemes of the application; this host has one, "Default".
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

public class CodeStyleSchemes {
  private static final CodeStyleSchemes INSTANCE = new CodeStyleSchemes();

  private final CodeStyleScheme myDefault = () -> "Default";

  @NotNull
  public static CodeStyleSchemes getInstance() {
    return INSTANCE;
  }

  @NotNull
  public CodeStyleScheme getCurrentScheme() {
    return myDefault;
  }
}
