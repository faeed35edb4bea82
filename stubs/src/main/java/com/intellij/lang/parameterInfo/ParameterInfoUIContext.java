// Stand-in for the host: where a parameter info handler puts the text of one item.
package com.intellij.lang.parameterInfo;

import java.awt.Color;

public interface ParameterInfoUIContext {
  String setupUIComponentPresentation(String text, int highlightStartOffset, int highlightEndOffset, boolean isDisabled,
                                      boolean strikeout, boolean isDisabledBeforeHighlight, Color background);

  void setupRawUIComponentPresentation(String htmlText);

  void setUIComponentEnabled(boolean enabled);

  int getCurrentParameterIndex();

  Color getDefaultParameterColor();
}
