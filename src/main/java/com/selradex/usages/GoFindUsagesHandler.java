package com.selradex.usages;

import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoFile;
import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesHandlerFactory;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the usages of a Go declaration through its references; methods get their own handler that
 * may also report the usages of the interface methods they implement.
 */
public class GoFindUsagesHandler extends FindUsagesHandler {
  protected GoFindUsagesHandler(@NotNull PsiElement element) {
    super(element);
  }

  /** Makes the handler for a Go declaration. */
  public static class Factory extends FindUsagesHandlerFactory {
    @Override
    public boolean canFindUsages(@NotNull PsiElement element) {
      return element instanceof GoNamedElement && element.getContainingFile() instanceof GoFile;
    }

    @Nullable
    @Override
    public FindUsagesHandler createFindUsagesHandler(@NotNull PsiElement element, boolean forHighlightUsages) {
      if (element instanceof GoMethodDeclaration) {
        // Highlighting in the editor stays within the element's own usages.
        return new GoMethodFindUsagesHandler(element, !forHighlightUsages);
      }
      return new GoFindUsagesHandler(element);
    }
  }
}
