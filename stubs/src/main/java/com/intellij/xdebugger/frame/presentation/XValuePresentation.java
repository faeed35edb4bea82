// Stand-in for the host: XValuePresentation, how a debugger value is written: its type and the parts of its text.
package com.intellij.xdebugger.frame.presentation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XValuePresentation {
  protected static final String DEFAULT_SEPARATOR = " = ";

  public @Nullable String getType() {
    return null;
  }

  public @NotNull String getSeparator() {
    return DEFAULT_SEPARATOR;
  }

  public abstract void renderValue(@NotNull XValueTextRenderer renderer);

  public interface XValueTextRenderer {
    void renderValue(@NotNull String value);

    void renderStringValue(@NotNull String value);

    void renderNumericValue(@NotNull String value);

    void renderKeywordValue(@NotNull String value);

    void renderComment(@NotNull String comment);

    void renderError(@NotNull String error);

    void renderSpecialSymbol(@NotNull String symbol);
  }
}
