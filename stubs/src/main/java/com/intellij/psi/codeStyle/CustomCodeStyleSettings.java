// Stand-in for the host: a language's own code style options, kept inside a CodeStyleSettings.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public abstract class CustomCodeStyleSettings {
  private final String myTagName;
  private final CodeStyleSettings myContainer;

  protected CustomCodeStyleSettings(@NonNls @NotNull String tagName, @NotNull CodeStyleSettings container) {
    myTagName = tagName;
    myContainer = container;
  }
}
