// Stand-in for the host: UISettings, application-wide appearance options (in memory).
package com.intellij.ide.ui;

import org.jetbrains.annotations.NotNull;

public class UISettings {
  private static final UISettings INSTANCE = new UISettings();

  private boolean myShowDirectoryForNonUniqueFilenames;
  private boolean myHideToolStripes;
  private boolean myShowNavigationBar = true;
  private boolean myShowMainToolbar = true;

  public static @NotNull UISettings getInstance() {
    return INSTANCE;
  }

  public void setShowDirectoryForNonUniqueFilenames(boolean value) {
    myShowDirectoryForNonUniqueFilenames = value;
  }

  public boolean getHideToolStripes() {
    return myHideToolStripes;
  }

  public void setHideToolStripes(boolean value) {
    myHideToolStripes = value;
  }

  public boolean getShowNavigationBar() {
    return myShowNavigationBar;
  }

  public void setShowNavigationBar(boolean value) {
    myShowNavigationBar = value;
  }

  public boolean getShowMainToolbar() {
    return myShowMainToolbar;
  }

  public void setShowMainToolbar(boolean value) {
    myShowMainToolbar = value;
  }

  /** Tells the UI to repaint with the changed settings; no effect without a screen. */
  public void fireUISettingsChanged() {
  }
}
