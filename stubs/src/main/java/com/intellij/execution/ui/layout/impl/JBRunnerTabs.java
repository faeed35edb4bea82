// Stand-in for the host: JBRunnerTabs, the tabs of a run or debug tool window.
package com.intellij.execution.ui.layout.impl;

import com.intellij.ui.tabs.TabInfo;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JBRunnerTabs extends JPanel {
  private final JTabbedPane myPane = new JTabbedPane();
  private final List<TabInfo> myInfos = new CopyOnWriteArrayList<>();

  public JBRunnerTabs() {
    super(new BorderLayout());
    add(myPane);
  }

  /** Adds a tab of that title showing the component. */
  public void addTab(@NotNull TabInfo info, @NotNull JComponent component) {
    myInfos.add(info);
    myPane.addTab(info.getText(), component);
  }

  /** The selected tab; none while there is none. */
  public @Nullable TabInfo getSelectedInfo() {
    int index = myPane.getSelectedIndex();
    return index < 0 ? null : myInfos.get(index);
  }

  public void select(@NotNull TabInfo info) {
    myPane.setSelectedIndex(myInfos.indexOf(info));
  }
}
