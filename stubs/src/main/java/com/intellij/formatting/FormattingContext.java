// Stand-in for the host: what a formatting model is built for (an element, its file and the code style).
package com.intellij.formatting;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.annotations.NotNull;

public final class FormattingContext {
  private final PsiElement myPsiElement;
  private final TextRange myFormattingRange;
  private final CodeStyleSettings myCodeStyleSettings;

  private FormattingContext(@NotNull PsiElement psiElement, @NotNull TextRange formattingRange,
                            @NotNull CodeStyleSettings codeStyleSettings) {
    myPsiElement = psiElement;
    myFormattingRange = formattingRange;
    myCodeStyleSettings = codeStyleSettings;
  }

  /** A context for formatting the whole element. */
  public static @NotNull FormattingContext create(@NotNull PsiElement element, @NotNull CodeStyleSettings settings) {
    return new FormattingContext(element, element.getTextRange(), settings);
  }

  public static @NotNull FormattingContext create(@NotNull PsiElement element, @NotNull TextRange formattingRange,
                                                  @NotNull CodeStyleSettings settings) {
    return new FormattingContext(element, formattingRange, settings);
  }

  public @NotNull PsiElement getPsiElement() {
    return myPsiElement;
  }

  public @NotNull PsiFile getContainingFile() {
    return myPsiElement.getContainingFile();
  }

  /** The node of the file the element is in; formatting models are built from the file's root. */
  public @NotNull ASTNode getNode() {
    return getContainingFile().getNode();
  }

  public @NotNull CodeStyleSettings getCodeStyleSettings() {
    return myCodeStyleSettings;
  }

  public @NotNull Project getProject() {
    return myPsiElement.getProject();
  }
}
