// Stand-in for the host: TabbedPaneWrapper, a tabbed pane inside a holder panel.
package com.intellij.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jetbrains.annotations.NotNull;

public class TabbedPaneWrapper {
  private final JTabbedPane myTabbedPane = new JTabbedPane();
  private final TabbedPaneHolder myHolder = new TabbedPaneHolder(this);

  public void addTab(@NotNull String title, @NotNull JComponent component) {
    myTabbedPane.addTab(title, component);
  }

  public void setSelectedIndex(int index) {
    myTabbedPane.setSelectedIndex(index);
  }

  public @NotNull JComponent getComponent() {
    return myHolder;
  }

  /** The panel that shows the tabs and knows its wrapper. */
  public static class TabbedPaneHolder extends JPanel {
    private final TabbedPaneWrapper myWrapper;

    protected TabbedPaneHolder(@NotNull TabbedPaneWrapper wrapper) {
      super(new BorderLayout());
      myWrapper = wrapper;
      add(wrapper.myTabbedPane, BorderLayout.CENTER);
    }

    public @NotNull TabbedPaneWrapper getTabbedPaneWrapper() {
      return myWrapper;
    }
  }
}
