// Stand-in for the host: changes a usage (and the element) to a new name.
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

public final class RenameUtil {
  private RenameUtil() {
  }

  /** Makes the usage's reference use the new name. */
  public static void rename(@NotNull UsageInfo info, @NotNull String newName) throws IncorrectOperationException {
    PsiReference reference = info.getReference();
    if (reference == null) {
      PsiElement element = info.getElement();
      reference = element == null ? null : element.getReference();
    }
    if (reference != null) reference.handleElementRename(newName);
  }

  /** Renames the usages, then the element itself. */
  public static void doRenameGenericNamedElement(@NotNull PsiElement namedElement, @NotNull String newName, UsageInfo @NotNull [] usages)
    throws IncorrectOperationException {
    for (UsageInfo usage : usages) {
      if (!usage.isNonCodeUsage) rename(usage, newName);
    }
    if (namedElement instanceof PsiNamedElement) ((PsiNamedElement)namedElement).setName(newName);
  }
}
