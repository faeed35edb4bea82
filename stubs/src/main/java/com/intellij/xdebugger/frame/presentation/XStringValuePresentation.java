// Stand-in for the host: XStringValuePresentation, a value written as a quoted string.
package com.intellij.xdebugger.frame.presentation;

import org.jetbrains.annotations.NotNull;

public class XStringValuePresentation extends XValuePresentation {
  private final String myValue;

  public XStringValuePresentation(@NotNull String value) {
    myValue = value;
  }

  @Override
  public void renderValue(@NotNull XValueTextRenderer renderer) {
    renderer.renderStringValue(myValue);
  }
}
