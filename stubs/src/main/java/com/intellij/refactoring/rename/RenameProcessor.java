// Stand-in for the host: renames an element and every reference to it.
package com.intellij.refactoring.rename;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.util.MoveRenameUsageInfo;
import com.intellij.usageView.BaseUsageViewDescriptor;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RenameProcessor extends BaseRefactoringProcessor {
  protected final PsiElement myPrimaryElement;
  private final String myNewName;
  private final boolean mySearchInComments;
  private final boolean mySearchTextOccurrences;

  public RenameProcessor(@NotNull Project project, @NotNull PsiElement element, @NotNull String newName,
                         boolean isSearchInComments, boolean isSearchTextOccurrences) {
    super(project);
    myPrimaryElement = element;
    myNewName = newName;
    mySearchInComments = isSearchInComments;
    mySearchTextOccurrences = isSearchTextOccurrences;
  }

  public @NotNull String getNewName() {
    return myNewName;
  }

  public boolean isSearchInComments() {
    return mySearchInComments;
  }

  public boolean isSearchTextOccurrences() {
    return mySearchTextOccurrences;
  }

  /** Every reference to the element. */
  @Override
  public UsageInfo @NotNull [] findUsages() {
    List<UsageInfo> usages = new ArrayList<>();
    for (PsiReference reference : ReferencesSearch.search(myPrimaryElement).findAll()) {
      usages.add(new MoveRenameUsageInfo(reference, myPrimaryElement));
    }
    return usages.toArray(UsageInfo.EMPTY_ARRAY);
  }

  @Override
  protected void performRefactoring(UsageInfo @NotNull [] usages) {
    RenameUtil.doRenameGenericNamedElement(myPrimaryElement, myNewName, usages);
  }

  @Override
  protected @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    return new BaseUsageViewDescriptor(myPrimaryElement);
  }

  @Override
  protected @NotNull String getCommandName() {
    return "Renaming to " + myNewName;
  }
}
