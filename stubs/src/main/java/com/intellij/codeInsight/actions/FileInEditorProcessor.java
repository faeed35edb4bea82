// Stand-in for the host: reformats or optimizes a file shown in an editor and tells what it did in a hint.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.editor.Editor;

import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileInEditorProcessor {
  private FileInEditorProcessor() {
  }

  /** A hint over the editor; without a screen it is not shown. */
  public static void showHint(@NotNull Editor editor, @NotNull String info, @Nullable HyperlinkListener hyperlinkListener) {
  }
}
