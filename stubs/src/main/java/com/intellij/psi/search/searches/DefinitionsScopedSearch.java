// Stand-in for the host: the parameters of a search for the definitions (implementations) of an element.
package com.intellij.psi.search.searches;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.SearchScope;

import org.jetbrains.annotations.NotNull;

public final class DefinitionsScopedSearch {
  private DefinitionsScopedSearch() {
  }

  public static class SearchParameters {
    private final PsiElement myElement;

    public SearchParameters(@NotNull PsiElement element) {
      myElement = element;
    }

    @NotNull
    public PsiElement getElement() {
      return myElement;
    }

    /** Whether definitions of definitions are wanted too; a search made from an element alone is deep. */
    public boolean isCheckDeep() {
      return true;
    }

    @NotNull
    public Project getProject() {
      return myElement.getProject();
    }

    /** The element's use scope. */
    @NotNull
    public SearchScope getScope() {
      return myElement.getUseScope();
    }
  }
}
