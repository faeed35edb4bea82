// Stand-in for the host: IPopupChooserBuilder, sets up and makes a popup that lets the user choose an item.
package com.intellij.openapi.ui.popup;

import java.util.function.Consumer;

import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public interface IPopupChooserBuilder<T> {
  @NotNull IPopupChooserBuilder<T> setTitle(@Nls @NotNull String title);

  @NotNull IPopupChooserBuilder<T> setMovable(boolean movable);

  @NotNull IPopupChooserBuilder<T> setResizable(boolean resizable);

  @NotNull IPopupChooserBuilder<T> setRequestFocus(boolean requestFocus);

  @NotNull IPopupChooserBuilder<T> setItemChosenCallback(@NotNull Consumer<? super T> callback);

  /** How each item is shown in the list. */
  @NotNull IPopupChooserBuilder<T> setRenderer(@NotNull ListCellRenderer<? super T> renderer);

  @NotNull JBPopup createPopup();
}
