// Stand-in for the host: the editor's code insight options.
package com.intellij.codeInsight;

import org.jetbrains.annotations.NotNull;

public class CodeInsightSettings {
  private static final CodeInsightSettings INSTANCE = new CodeInsightSettings();

  /** Typing a quote or bracket over a selection surrounds it. */
  public boolean SURROUND_SELECTION_ON_QUOTE_TYPED = true;
  /** Typing an opening bracket inserts the closing one. */
  public boolean AUTOINSERT_PAIR_BRACKET = true;

  public static @NotNull CodeInsightSettings getInstance() {
    return INSTANCE;
  }
}
