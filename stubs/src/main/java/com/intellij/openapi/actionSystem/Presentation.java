// Stand-in for the host: Presentation, how an action shows (text, description, icon, enabled, visible).
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

/**
 * Setters here only store the value; the host's Presentation also fires property change events to
 * its listeners.
 */
public final class Presentation {
  private String myText;
  private String myDescription;
  private Icon myIcon;
  private boolean myEnabled = true;
  private boolean myVisible = true;

  public Presentation() {
  }

  public @Nullable String getText() {
    return myText;
  }

  public void setText(@Nls @Nullable String text) {
    myText = text;
  }

  public @Nullable String getDescription() {
    return myDescription;
  }

  public void setDescription(@Nls @Nullable String description) {
    myDescription = description;
  }

  public @Nullable Icon getIcon() {
    return myIcon;
  }

  public void setIcon(@Nullable Icon icon) {
    myIcon = icon;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }

  public boolean isVisible() {
    return myVisible;
  }

  public void setVisible(boolean visible) {
    myVisible = visible;
  }

  public void setEnabledAndVisible(boolean enabled) {
    myEnabled = enabled;
    myVisible = enabled;
  }
}
