// Stand-in for the host: the find usages dialog for an element that has no options of its own.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class CommonFindUsagesDialog extends AbstractFindUsagesDialog {
  protected final @NotNull PsiElement myPsiElement;
  protected final @NotNull FindUsagesHandler myUsagesHandler;

  public CommonFindUsagesDialog(@NotNull PsiElement element, @NotNull Project project, @NotNull FindUsagesOptions findUsagesOptions,
                                boolean toShowInNewTab, boolean mustOpenInNewTab, boolean isSingleFile,
                                @NotNull FindUsagesHandler handler) {
    super(project, findUsagesOptions);
    myPsiElement = element;
    myUsagesHandler = handler;
  }
}
