package com.selradex.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.patterns.PatternCondition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

/**
 * Shared conditions of the Go completion contributors.
 */
public class GoCompletionContributor extends CompletionContributor {

  /** Accepts elements of a test file ({@code _test.go}); completion runs on a copy of the file. */
  public static class GoTestFilePattern extends PatternCondition<PsiElement> {
    public GoTestFilePattern() {
      super("in test file");
    }

    @Override
    public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
      PsiFile file = element.getContainingFile();
      if (file == null) return false;
      String name = file.getOriginalFile().getName();
      return name.endsWith("_test.go");
    }
  }
}
