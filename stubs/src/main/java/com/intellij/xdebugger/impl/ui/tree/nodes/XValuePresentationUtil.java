// Stand-in for the host: XValuePresentationUtil, the text of a value presentation.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import org.jetbrains.annotations.NotNull;

public final class XValuePresentationUtil {
  private XValuePresentationUtil() {
  }

  /** The value as plain text: strings quoted, comments and errors as they are. */
  public static @NotNull String computeValueText(@NotNull XValuePresentation presentation) {
    StringBuilder text = new StringBuilder();
    presentation.renderValue(new XValuePresentation.XValueTextRenderer() {
      @Override
      public void renderValue(@NotNull String value) {
        text.append(value);
      }

      @Override
      public void renderStringValue(@NotNull String value) {
        text.append('"').append(value).append('"');
      }

      @Override
      public void renderNumericValue(@NotNull String value) {
        text.append(value);
      }

      @Override
      public void renderKeywordValue(@NotNull String value) {
        text.append(value);
      }

      @Override
      public void renderComment(@NotNull String comment) {
        text.append(comment);
      }

      @Override
      public void renderError(@NotNull String error) {
        text.append(error);
      }

      @Override
      public void renderSpecialSymbol(@NotNull String symbol) {
        text.append(symbol);
      }
    });
    return text.toString();
  }
}
