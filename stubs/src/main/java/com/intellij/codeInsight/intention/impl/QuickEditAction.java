// Stand-in for the host: the "edit fragment" action; gives where its balloon goes relative to the caret.
package com.intellij.codeInsight.intention.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.popup.Balloon;

import org.jetbrains.annotations.NotNull;

public final class QuickEditAction {
  private QuickEditAction() {
  }

  /** Below the caret line if there is a line below it, else above. */
  public static @NotNull Balloon.Position getBalloonPosition(@NotNull Editor editor) {
    int line = editor.getDocument().getLineNumber(editor.getCaretModel().getOffset());
    return line + 1 < editor.getDocument().getLineCount() ? Balloon.Position.below : Balloon.Position.above;
  }
}
