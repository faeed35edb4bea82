// Stand-in for the host: reformats and re-indents code; this host has no formatting engine yet.
package com.intellij.psi.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class CodeStyleManager {
  private final Project myProject;

  private CodeStyleManager(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static CodeStyleManager getInstance(@NotNull Project project) {
    return new CodeStyleManager(project);
  }

  @NotNull
  public PsiElement reformat(@NotNull PsiElement element) {
    throw new UnsupportedOperationException("no formatter in this host");
  }

  public void reformatText(@NotNull PsiFile file, @NotNull Collection<? extends TextRange> ranges) {
    throw new UnsupportedOperationException("no formatter in this host");
  }

  public void reformatNewlyAddedElement(@NotNull ASTNode parent, @NotNull ASTNode addedElement) {
    throw new UnsupportedOperationException("no formatter in this host");
  }

  public void adjustLineIndent(@NotNull PsiFile file, @NotNull TextRange rangeToAdjust) {
    throw new UnsupportedOperationException("no formatter in this host");
  }
}
