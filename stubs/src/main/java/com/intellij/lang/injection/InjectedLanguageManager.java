// Stand-in for the host: answers questions about injected fragments. This host builds no injected
// files, so no file is a fragment and every element is at home in its own file.
package com.intellij.lang.injection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InjectedLanguageManager {
  private static final InjectedLanguageManager INSTANCE = new InjectedLanguageManager();

  @NotNull
  public static InjectedLanguageManager getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  public boolean isInjectedFragment(@NotNull PsiFile file) {
    return false;
  }

  @Nullable
  public PsiLanguageInjectionHost getInjectionHost(@NotNull PsiElement injectedElement) {
    return null;
  }

  /** The text of an injected element with the host's escapes undone; outside injections, its own text. */
  @NotNull
  public String getUnescapedText(@NotNull PsiElement injectedNode) {
    return injectedNode.getText();
  }

  @NotNull
  public TextRange injectedToHost(@NotNull PsiElement injectedContext, @NotNull TextRange injectedTextRange) {
    return injectedTextRange;
  }

  @Nullable
  public List<Pair<PsiElement, TextRange>> getInjectedPsiFiles(@NotNull PsiElement host) {
    return null;
  }
}
