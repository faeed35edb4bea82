// Stand-in for the host: a resolve result holding a PSI element.
package com.intellij.psi;

import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PsiElementResolveResult implements ResolveResult {
  private final PsiElement myElement;
  private final boolean myValidResult;

  public PsiElementResolveResult(@NotNull PsiElement element) {
    this(element, true);
  }

  public PsiElementResolveResult(@NotNull PsiElement element, boolean validResult) {
    myElement = element;
    myValidResult = validResult;
  }

  @NotNull
  @Override
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  public boolean isValidResult() {
    return myValidResult;
  }

  public static ResolveResult @NotNull [] createResults(@NotNull Collection<? extends PsiElement> elements) {
    return elements.stream().map(PsiElementResolveResult::new).toArray(ResolveResult[]::new);
  }

  public static ResolveResult @NotNull [] createResults(PsiElement @NotNull ... elements) {
    return createResults(Arrays.asList(elements));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PsiElementResolveResult && ((PsiElementResolveResult)o).myElement.equals(myElement)
           && ((PsiElementResolveResult)o).myValidResult == myValidResult;
  }

  @Override
  public int hashCode() {
    return myElement.hashCode() * 31 + (myValidResult ? 1 : 0);
  }

  @Override
  public String toString() {
    return "PsiElementResolveResult(" + myElement + ")";
  }
}
