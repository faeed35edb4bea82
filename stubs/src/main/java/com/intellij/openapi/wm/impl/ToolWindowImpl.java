// Stand-in for the host: ToolWindowImpl, a project's tool window: its contents in tabs, on a screen shown in a window of its own.
package com.intellij.openapi.wm.impl;

import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.ui.UIUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import java.awt.GraphicsEnvironment;

public final class ToolWindowImpl implements ToolWindow {
  private final ToolWindowManager myManager;
  private final String myId;
  private final JTabbedPane myTabs = new JTabbedPane();
  private volatile boolean myVisible;
  private JFrame myFrame;

  public ToolWindowImpl(@NotNull ToolWindowManager manager, @NotNull String id) {
    myManager = manager;
    myId = id;
  }

  @Override
  public boolean isVisible() {
    return myVisible;
  }

  @Override
  public boolean isActive() {
    return myId.equals(myManager.getActiveToolWindowId());
  }

  /** Marks the window visible and active; on a screen its window is shown in front. The runnable runs on the event thread after. */
  @Override
  public void activate(@Nullable Runnable runnable) {
    myVisible = true;
    myManager.setActiveToolWindowId(myId);
    UIUtil.invokeLaterIfNeeded(() -> {
      if (!GraphicsEnvironment.isHeadless()) {
        if (myFrame == null) {
          myFrame = new JFrame(myId);
          myFrame.add(myTabs);
          myFrame.setSize(900, 400);
        }
        myFrame.setVisible(true);
        myFrame.toFront();
      }
      if (runnable != null) runnable.run();
    });
  }

  /** The Project and Learn windows are docked at the left, the others at the bottom. */
  @Override
  public @NotNull ToolWindowAnchor getAnchor() {
    return myId.equals("Project") || myId.equals("Learn") ? ToolWindowAnchor.LEFT : ToolWindowAnchor.BOTTOM;
  }

  /** Adds a tab showing the component under the name, and selects it. */
  public void addContent(@Nullable String displayName, @NotNull JComponent component) {
    UIUtil.invokeLaterIfNeeded(() -> {
      myTabs.addTab(displayName, component);
      myTabs.setSelectedComponent(component);
    });
  }
}
