// Stand-in for the host: UIUtil, Swing helpers.
package com.intellij.util.ui;

import com.intellij.util.containers.JBIterable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UIUtil {
  private UIUtil() {
  }

  public enum FontSize {
    NORMAL, SMALL, MINI
  }

  public static void invokeLaterIfNeeded(@NotNull Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else SwingUtilities.invokeLater(runnable);
  }

  /** Drops the component's listeners and children so that nothing keeps it alive. */
  public static void dispose(@Nullable Component component) {
    if (component == null) return;
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) dispose(child);
    }
    for (java.awt.event.MouseListener l : component.getMouseListeners()) component.removeMouseListener(l);
    for (java.awt.event.KeyListener l : component.getKeyListeners()) component.removeKeyListener(l);
    for (java.awt.event.FocusListener l : component.getFocusListeners()) component.removeFocusListener(l);
  }

  public static <T> @Nullable T getParentOfType(@NotNull Class<? extends T> type, @Nullable Component component) {
    for (Component c = component; c != null; c = c.getParent()) {
      if (type.isInstance(c)) return type.cast(c);
    }
    return null;
  }

  public static <T extends JComponent> @Nullable T findComponentOfType(@Nullable JComponent parent, @NotNull Class<T> type) {
    if (parent == null) return null;
    if (type.isInstance(parent)) return type.cast(parent);
    for (Component child : parent.getComponents()) {
      if (child instanceof JComponent) {
        T found = findComponentOfType((JComponent)child, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  public static @NotNull JBIterable<Component> uiChildren(@Nullable Component component) {
    return component instanceof Container ? JBIterable.from(Arrays.asList(((Container)component).getComponents())) : JBIterable.empty();
  }

  public static void setEnabled(@NotNull Component component, boolean enabled, boolean recursively) {
    component.setEnabled(enabled);
    if (recursively && component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) setEnabled(child, enabled, true);
    }
  }

  /** Drops the mnemonic marker: "&Find" gives "Find", "&&" gives "&". */
  public static @NotNull String replaceMnemonicAmpersand(@NotNull String text) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '&') {
        if (i + 1 < text.length() && text.charAt(i + 1) == '&') {
          result.append('&');
          i++;
        }
        continue;
      }
      result.append(c);
    }
    return result.toString();
  }

  public static boolean isUnderDarcula() {
    Color background = getPanelBackground();
    // Guesses the dark theme from brightness rather than from the look-and-feel, as IntelliJ does.
    // A Panel.background of (60, 63, 65) averages 62, which is below 128, so this returns true.
    // The LIGHT_GRAY fallback averages 192, so it returns false.
    return (background.getRed() + background.getGreen() + background.getBlue()) / 3 < 128;
  }

  public static @NotNull Color getPanelBackground() {
    Color color = UIManager.getColor("Panel.background");
    return color != null ? color : Color.LIGHT_GRAY;
  }

  public static @NotNull Font getFont(@NotNull FontSize size, @Nullable Font base) {
    Font font = base != null ? base : UIManager.getFont("Label.font");
    if (font == null) font = new Font(Font.DIALOG, Font.PLAIN, 12);
    float delta = size == FontSize.SMALL ? 2 : size == FontSize.MINI ? 4 : 0;
    return font.deriveFont(Math.max(font.getSize2D() - delta, 1));
  }

  /** Where the text of a check box starts, measured from its left edge. */
  public static int getCheckBoxTextHorizontalOffset(@NotNull JCheckBox checkBox) {
    javax.swing.Icon icon = checkBox.getIcon();
    if (icon == null) icon = UIManager.getIcon("CheckBox.icon");
    int iconWidth = icon != null ? icon.getIconWidth() : 0;
    return checkBox.getInsets().left + iconWidth + checkBox.getIconTextGap();
  }
}
