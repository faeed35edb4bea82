// Stand-in for the host: picks the find usages handler for an element.
package com.intellij.find.findUsages;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FindUsagesManager {
  /** The handler of the first registered factory that takes the element, else the plain one. */
  public @Nullable FindUsagesHandler getFindUsagesHandler(@NotNull PsiElement element, boolean forHighlightUsages) {
    for (FindUsagesHandlerFactory factory : FindUsagesHandlerFactory.EP_NAME.getExtensionList()) {
      if (factory.canFindUsages(element)) {
        FindUsagesHandler handler = factory.createFindUsagesHandler(element, forHighlightUsages);
        if (handler != null) return handler;
      }
    }
    return new FindUsagesHandler(element);
  }
}
