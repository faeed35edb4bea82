// Stand-in for the host: JBPopup, a popup window (shown only on a screen).
package com.intellij.openapi.ui.popup;

import java.awt.Component;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public interface JBPopup extends Disposable {
  void showInBestPositionFor(@NotNull Editor editor);

  void showUnderneathOf(@NotNull Component component);

  void cancel();
}
