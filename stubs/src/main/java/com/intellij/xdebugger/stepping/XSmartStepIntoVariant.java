// Stand-in for the host: XSmartStepIntoVariant, one call that a smart step into may enter.
package com.intellij.xdebugger.stepping;

import org.jetbrains.annotations.Nullable;

public abstract class XSmartStepIntoVariant {
  public abstract String getText();

  public @Nullable com.intellij.openapi.util.TextRange getHighlightRange() {
    return null;
  }
}
