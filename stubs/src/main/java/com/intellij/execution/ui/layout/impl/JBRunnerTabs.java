// Stand-in for the host: JBRunnerTabs, the tabs of a run or debug tool window.
package com.intellij.execution.ui.layout.impl;

import com.intellij.ui.tabs.TabInfo;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JBRunnerTabs extends JPanel {
  private TabInfo mySelectedInfo;

  /** The selected tab; none until one is selected. */
  public @Nullable TabInfo getSelectedInfo() {
    return mySelectedInfo;
  }

  public void select(@NotNull TabInfo info) {
    mySelectedInfo = info;
  }
}
