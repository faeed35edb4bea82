// Stand-in for the host: finds the usages of an element; a language may search in its own way.
package com.intellij.find.findUsages;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FindUsagesHandler {
  private final PsiElement myPsiElement;

  protected FindUsagesHandler(@NotNull PsiElement psiElement) {
    myPsiElement = psiElement;
  }

  public final @NotNull PsiElement getPsiElement() {
    return myPsiElement;
  }

  public final @NotNull Project getProject() {
    return myPsiElement.getProject();
  }

  public @NotNull FindUsagesOptions getFindUsagesOptions() {
    return getFindUsagesOptions(null);
  }

  public @NotNull FindUsagesOptions getFindUsagesOptions(@Nullable DataContext dataContext) {
    FindUsagesOptions options = new FindUsagesOptions(getProject());
    options.isUsages = true;
    return options;
  }

  /** The dialog that asks for the options of the search. */
  public @NotNull AbstractFindUsagesDialog getFindUsagesDialog(boolean isSingleFile, boolean toShowInNewTab, boolean mustOpenInNewTab) {
    return new CommonFindUsagesDialog(myPsiElement, getProject(), getFindUsagesOptions(), toShowInNewTab, mustOpenInNewTab, isSingleFile, this);
  }

  /** Hands every reference to the element (in the options' scope) to the processor; false if it stopped. */
  public boolean processElementUsages(@NotNull PsiElement element, @NotNull Processor<? super UsageInfo> processor,
                                      @NotNull FindUsagesOptions options) {
    if (!options.isUsages) return true;
    return ReferencesSearch.search(element, options.searchScope).forEach((PsiReference reference) -> {
      return processor.process(new UsageInfo(reference));
    });
  }
}
