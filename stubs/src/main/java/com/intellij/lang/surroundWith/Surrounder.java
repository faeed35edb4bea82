// Stand-in for the host: wraps selected elements into a construct (an if, say).
package com.intellij.lang.surroundWith;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Surrounder {
  String getTemplateDescription();

  boolean isApplicable(PsiElement @NotNull [] elements);

  @Nullable
  TextRange surroundElements(@NotNull Project project, @NotNull Editor editor, PsiElement @NotNull [] elements);
}
