// Stand-in for the host: names suggested for an element.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

public class SuggestedNameInfo {
  public static final SuggestedNameInfo NULL_INFO = new SuggestedNameInfo(new String[0]);

  public final String @NotNull [] names;

  public SuggestedNameInfo(String @NotNull [] names) {
    this.names = names;
  }
}
