// Stand-in for the host: UISettings, application-wide appearance options (in memory).
package com.intellij.ide.ui;

import org.jetbrains.annotations.NotNull;

public class UISettings {
  private static final UISettings INSTANCE = new UISettings();

  private boolean myShowDirectoryForNonUniqueFilenames;

  public static @NotNull UISettings getInstance() {
    return INSTANCE;
  }

  public boolean getShowDirectoryForNonUniqueFilenames() {
    return myShowDirectoryForNonUniqueFilenames;
  }

  public void setShowDirectoryForNonUniqueFilenames(boolean value) {
    myShowDirectoryForNonUniqueFilenames = value;
  }

  /** Tells the UI to repaint with the changed settings; no effect without a screen. */
  public void fireUISettingsChanged() {
  }
}
