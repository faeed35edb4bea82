// Stand-in for the host: Content, one tab of a tool window or runner layout.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolderBase;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Content extends UserDataHolderBase implements Disposable {
  private final JComponent myComponent;
  private @Nullable String myDisplayName;
  private @Nullable String myDescription;
  /**
   * This is never read here; the host uses it to show or hide the tab's close button.
   */
  private boolean myCloseable = true;

  public Content(@NotNull JComponent component, @Nullable String displayName) {
    myComponent = component;
    myDisplayName = displayName;
  }

  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  public @Nullable String getDisplayName() {
    return myDisplayName;
  }

  public void setDisplayName(@Nullable String displayName) {
    myDisplayName = displayName;
  }

  public @Nullable String getDescription() {
    return myDescription;
  }

  public void setDescription(@Nullable String description) {
    myDescription = description;
  }

  public void setCloseable(boolean closeable) {
    myCloseable = closeable;
  }

  @Override
  public void dispose() {
  }
}
