package com.selradex.configuration;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.ui.AsyncProcessIcon;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import java.awt.BorderLayout;

/**
 * Small pieces of settings UI the plug-in shares.
 */
public final class GoUIUtil {
  private GoUIUtil() {
  }

  /**
   * A busy indicator, stopped at first, disposed with the parent; {@code onStateChange} runs when it
   * is resumed or suspended so that its owner can repaint.
   */
  @NotNull
  public static AsyncProcessIcon createProcessIcon(@NotNull String name, @NotNull Disposable parent, @NotNull Runnable onStateChange) {
    AsyncProcessIcon icon = new AsyncProcessIcon(name) {
      @Override
      public void resume() {
        super.resume();
        onStateChange.run();
      }

      @Override
      public void suspend() {
        super.suspend();
        onStateChange.run();
      }
    };
    icon.suspend();
    icon.setVisible(false);
    Disposer.register(parent, icon);
    return icon;
  }

  /**
   * The settings on the left and the preview of their effect on the right.
   */
  @NotNull
  public static JPanel wrapWithPreviewPanel(@NotNull JComponent settingsPanel, @NotNull JPanel previewPanel) {
    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, settingsPanel, previewPanel);
    splitPane.setResizeWeight(0.5);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(splitPane, BorderLayout.CENTER);
    return panel;
  }

  /**
   * A pane for HTML descriptions, read-only, in the look of labels.
   */
  @NotNull
  public static JEditorPane createDescriptionPane(boolean html) {
    JEditorPane pane = new JEditorPane();
    if (html) pane.setContentType("text/html");
    pane.setEditable(false);
    pane.setOpaque(false);
    pane.setFont(UIManager.getFont("Label.font"));
    pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
    return pane;
  }
}
