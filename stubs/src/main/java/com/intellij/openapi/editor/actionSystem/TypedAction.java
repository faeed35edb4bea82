// Stand-in for the host: TypedAction, the editor action run for each typed char.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.codeInsight.editorActions.TypedHandler;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.TypedActionImpl;
import org.jetbrains.annotations.NotNull;

public abstract class TypedAction {
  private static final TypedAction INSTANCE = new TypedActionImpl();

  public static @NotNull TypedAction getInstance() {
    return INSTANCE;
  }

  /** Types the char at the editor's caret, as the user does. */
  public void actionPerformed(@NotNull Editor editor, char charTyped, @NotNull DataContext dataContext) {
    new TypedHandler().execute(editor, charTyped, dataContext);
  }
}
