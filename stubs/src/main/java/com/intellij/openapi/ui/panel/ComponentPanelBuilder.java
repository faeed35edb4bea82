// Stand-in for the host: ComponentPanelBuilder, builds a panel of one component with its label and comment.
package com.intellij.openapi.ui.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A component with an optional label on its left, a tooltip and a comment under it. */
public class ComponentPanelBuilder implements GridBagPanelBuilder {
  private final JComponent myComponent;
  private @Nullable String myLabelText;
  private @Nullable String myCommentText;
  private @Nullable String myTooltipText;
  private @Nullable String myTooltipLinkText;
  private @Nullable Runnable myTooltipLinkAction;

  public ComponentPanelBuilder(@NotNull JComponent component) {
    myComponent = component;
  }

  public @NotNull ComponentPanelBuilder withLabel(@NotNull String labelText) {
    myLabelText = labelText;
    return this;
  }

  public @NotNull ComponentPanelBuilder withComment(@NotNull String comment) {
    myCommentText = comment;
    return this;
  }

  public @NotNull ComponentPanelBuilder withTooltip(@NotNull String tooltip) {
    myTooltipText = tooltip;
    return this;
  }

  public @NotNull ComponentPanelBuilder withTooltipLink(@NotNull String linkText, @NotNull Runnable action) {
    myTooltipLinkText = linkText;
    myTooltipLinkAction = action;
    return this;
  }

  /** A comment line in a smaller, dimmer font; {@code isCommentBelow} tells the layout, which is the same here. */
  public static @NotNull JLabel createCommentComponent(@Nullable String commentText, boolean isCommentBelow) {
    JLabel label = new JLabel(commentText == null ? "" : commentText);
    label.setVerticalAlignment(SwingConstants.TOP);
    label.setForeground(Color.GRAY);
    label.setFont(label.getFont().deriveFont(Math.max(label.getFont().getSize2D() - 1, 1)));
    return label;
  }

  @Override
  public @NotNull JPanel createPanel() {
    // This builds a BorderLayout panel, while the host class lays the row out with a
    // GridBagLayout.
    JPanel panel = new JPanel(new BorderLayout(5, 2));
    if (myLabelText != null) {
      JLabel label = new JLabel(myLabelText);
      label.setLabelFor(myComponent);
      panel.add(label, BorderLayout.WEST);
    }
    // Here the tooltip is set on the component itself, while the host class shows the tooltip text
    // from a help icon beside the component.
    if (myTooltipText != null) myComponent.setToolTipText(myTooltipText);
    panel.add(myComponent, BorderLayout.CENTER);
    JPanel south = new JPanel(new BorderLayout());
    if (myCommentText != null) south.add(createCommentComponent(myCommentText, true), BorderLayout.CENTER);
    // Here the link is a clickable label on the south row, while the host class puts the link
    // inside that help icon's popup.
    if (myTooltipLinkText != null && myTooltipLinkAction != null) {
      JLabel link = new JLabel(myTooltipLinkText);
      link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      Runnable action = myTooltipLinkAction;
      link.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          action.run();
        }
      });
      south.add(link, BorderLayout.EAST);
    }
    if (south.getComponentCount() > 0) panel.add(south, BorderLayout.SOUTH);
    return panel;
  }
}
