// Stand-in for the host: the inline refactoring for some kind of element of a language.
package com.intellij.lang.refactoring;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class InlineActionHandler {
  public abstract boolean isEnabledForLanguage(Language l);

  public abstract boolean canInlineElement(PsiElement element);

  public abstract void inlineElement(@NotNull Project project, @Nullable Editor editor, PsiElement element);

  /** Whether the action is offered on the element (it may then still refuse it). */
  public boolean isEnabledOnElement(PsiElement element) {
    return canInlineElement(element);
  }
}
