// Stand-in for the host: TextFieldCompletionProvider, gives completion variants for a text field.
package com.intellij.util;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextFieldCompletionProvider {
  protected abstract void addCompletionVariants(@NotNull String text, int offset, @NotNull String prefix, @NotNull CompletionResultSet result);

  /** The field for the provider's completions; the callback gets the editor when one is made (never without a screen). */
  public @NotNull EditorTextField createEditor(Project project, boolean shouldHaveBorder,
                                               @Nullable Consumer<? super Editor> editorConstructionCallback) {
    return new EditorTextField("", project, null);
  }

  /** Puts the text in the field; completion runs when the user asks for it in an editor. */
  public void apply(@NotNull EditorTextField field, @NotNull String text) {
    field.setText(text);
  }
}
