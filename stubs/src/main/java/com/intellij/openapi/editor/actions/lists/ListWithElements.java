// Stand-in for the host: ListWithElements, a list element of the PSI and the elements it lists.
package com.intellij.openapi.editor.actions.lists;

import java.util.List;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class ListWithElements {
  private final PsiElement myList;
  private final List<? extends PsiElement> myElements;

  public ListWithElements(@NotNull PsiElement list, @NotNull List<? extends PsiElement> elements) {
    myList = list;
    myElements = elements;
  }

  public @NotNull PsiElement getList() {
    return myList;
  }

  public @NotNull List<? extends PsiElement> getElements() {
    return myElements;
  }
}
