package com.intellij.go.frontback;

import com.selradex.codeInsight.GoCodeInsightSettings;

/**
 * Application service with the Go settings that the editor side reads; each value comes from the
 * Go code insight settings.
 */
public class GoFrontbackSettings {
  /**
   * Whether Enter inside a raw string literal indents the new line.
   */
  public boolean getIndentOnEnterInRawStrings() {
    return GoCodeInsightSettings.getInstance().isIndentOnEnterInRawStrings();
  }
}
