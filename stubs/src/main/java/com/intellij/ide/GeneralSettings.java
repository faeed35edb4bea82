// Stand-in for the host: GeneralSettings, application-wide IDE options (in memory).
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;

public class GeneralSettings {
  private static final GeneralSettings INSTANCE = new GeneralSettings();

  /**
   * Only stored; nothing in this stub reads it back.
   */
  private boolean myShowTipsOnStartup = true;
  private boolean myConfirmExit = true;

  public static @NotNull GeneralSettings getInstance() {
    return INSTANCE;
  }

  public void setShowTipsOnStartup(boolean value) {
    myShowTipsOnStartup = value;
  }

  public void setConfirmExit(boolean value) {
    myConfirmExit = value;
  }
}
