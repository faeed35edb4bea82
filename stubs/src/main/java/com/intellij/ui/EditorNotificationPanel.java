// Stand-in for the host: EditorNotificationPanel, the bar shown above an editor: a text and action links.
package com.intellij.ui;

import com.intellij.openapi.editor.colors.ColorKey;
import com.intellij.openapi.fileEditor.FileEditor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditorNotificationPanel extends JPanel {
  protected final JLabel myLabel = new JLabel();
  protected final JPanel myLinksPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

  public EditorNotificationPanel() {
    super(new BorderLayout());
    add(myLabel, BorderLayout.CENTER);
    add(myLinksPanel, BorderLayout.EAST);
  }

  public EditorNotificationPanel(@Nullable FileEditor fileEditor) {
    this();
  }

  /**
   * The colour key is ignored; the platform panel takes its background colour from it.
   */
  public EditorNotificationPanel(@Nullable ColorKey backgroundColorKey) {
    this();
  }

  public void setText(@NotNull String text) {
    myLabel.setText(text);
  }

  public @NotNull String getText() {
    return myLabel.getText();
  }

  /** Adds a link that runs {@code action} when clicked. */
  public @NotNull JLabel createActionLabel(@NotNull String text, @NotNull Runnable action) {
    JLabel link = new JLabel(text);
    link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    link.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        action.run();
      }
    });
    myLinksPanel.add(link);
    return link;
  }
}
