// Stand-in for the host: XNumericValuePresentation, a value written as a number.
package com.intellij.xdebugger.frame.presentation;

import org.jetbrains.annotations.NotNull;

public class XNumericValuePresentation extends XValuePresentation {
  private final String myValue;

  public XNumericValuePresentation(@NotNull String value) {
    myValue = value;
  }

  @Override
  public void renderValue(@NotNull XValueTextRenderer renderer) {
    renderer.renderNumericValue(myValue);
  }
}
