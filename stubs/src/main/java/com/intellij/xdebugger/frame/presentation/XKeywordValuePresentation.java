// Stand-in for the host: XKeywordValuePresentation, a value written as a keyword (true, nil, ...).
package com.intellij.xdebugger.frame.presentation;

import org.jetbrains.annotations.NotNull;

public class XKeywordValuePresentation extends XValuePresentation {
  private final String myValue;

  public XKeywordValuePresentation(@NotNull String keyword) {
    myValue = keyword;
  }

  @Override
  public void renderValue(@NotNull XValueTextRenderer renderer) {
    renderer.renderKeywordValue(myValue);
  }
}
