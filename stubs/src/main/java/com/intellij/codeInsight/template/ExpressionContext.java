// Stand-in for the host: where a template expression is computed (the editor and the template's start).
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExpressionContext {
  @NotNull Project getProject();

  @Nullable Editor getEditor();

  /** The offset where the template (or the segment being computed) starts. */
  int getStartOffset();

  @Nullable PsiElement getPsiElementAtStartOffset();

  /** The value already computed for another variable of the template. */
  @Nullable TextResult getVariableValue(@NotNull String variableName);
}
