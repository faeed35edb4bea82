// Stand-in for the host: a search scope made of PSI elements (and everything inside them).
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class LocalSearchScope extends SearchScope {
  private final PsiElement[] myScope;

  public LocalSearchScope(@NotNull PsiElement scope) {
    this(new PsiElement[]{scope}, "", false);
  }

  public LocalSearchScope(PsiElement @NotNull [] scope, @NotNull String displayName, boolean ignoreInjectedPsi) {
    // This stub drops displayName and ignoreInjectedPsi, while the platform keeps both and reports
    // them back.
    myScope = scope.clone();
  }

  public PsiElement @NotNull [] getScope() {
    return myScope.clone();
  }

  public VirtualFile @NotNull [] getVirtualFiles() {
    Set<VirtualFile> files = new LinkedHashSet<>();
    for (PsiElement element : myScope) {
      PsiFile file = element.getContainingFile();
      VirtualFile vFile = file != null ? file.getOriginalFile().getVirtualFile() : null;
      if (vFile != null) files.add(vFile);
    }
    return files.toArray(new VirtualFile[0]);
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    for (VirtualFile vFile : getVirtualFiles()) {
      if (vFile.equals(file)) return true;
    }
    return false;
  }

  /** True when {@code element} lies inside one of the scope's elements. */
  public boolean containsElement(@NotNull PsiElement element) {
    for (PsiElement scopeElement : myScope) {
      if (PsiTreeUtil.isAncestor(scopeElement, element, false)) return true;
    }
    return false;
  }

  /** The elements in both scopes; with a global scope, the elements in its files. */
  @NotNull
  @Override
  public SearchScope intersectWith(@NotNull SearchScope scope) {
    List<PsiElement> elements = new ArrayList<>();
    if (scope instanceof GlobalSearchScope) {
      for (PsiElement element : myScope) {
        PsiFile file = element.getContainingFile();
        VirtualFile vFile = file != null ? file.getOriginalFile().getVirtualFile() : null;
        if (vFile != null && scope.contains(vFile)) elements.add(element);
      }
    }
    else {
      LocalSearchScope other = (LocalSearchScope)scope;
      for (PsiElement element : myScope) {
        if (other.containsElement(element)) elements.add(element);
      }
      for (PsiElement element : other.myScope) {
        if (containsElement(element) && !elements.contains(element)) elements.add(element);
      }
    }
    return new LocalSearchScope(elements.toArray(new PsiElement[0]), "", false);
  }

  @NotNull
  @Override
  public SearchScope union(@NotNull SearchScope scope) {
    if (scope instanceof GlobalSearchScope) return ((GlobalSearchScope)scope).union(this);
    List<PsiElement> elements = new ArrayList<>(List.of(myScope));
    elements.addAll(List.of(((LocalSearchScope)scope).myScope));
    return new LocalSearchScope(elements.toArray(new PsiElement[0]), "", false);
  }
}
