// Stand-in for the host: TextCompletionUtil, completion in text fields.
package com.intellij.util.textCompletion;

import com.intellij.openapi.editor.ex.EditorEx;

import org.jetbrains.annotations.NotNull;

public final class TextCompletionUtil {
  private TextCompletionUtil() {
  }

  /** Would show the completion shortcut as a hint in an empty field; there is no hint to draw without a screen. */
  public static void installCompletionHint(@NotNull EditorEx editor) {
  }
}
