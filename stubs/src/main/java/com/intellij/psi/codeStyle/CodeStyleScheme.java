// Stand-in for the host: a named code style.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

public interface CodeStyleScheme {
  @NotNull
  String getName();
}
