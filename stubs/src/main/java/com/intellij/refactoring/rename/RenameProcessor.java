// Stand-in for the host: renames an element and every reference to it.
package com.intellij.refactoring.rename;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.util.MoveRenameUsageInfo;
import com.intellij.usageView.BaseUsageViewDescriptor;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * findUsages first collects the element and any others that the registered rename processors add,
 * then gathers the references to each; performRefactoring renames each element with the usages
 * traced back to it, and usages that match no collected element go with the primary one. The
 * comment and text occurrence flags are stored but never used in this stub, unlike IntelliJ, whose
 * RenameProcessor also searches comments, strings and text occurrences when they are set.
 */
public class RenameProcessor extends BaseRefactoringProcessor {
  protected final PsiElement myPrimaryElement;
  private final String myNewName;
  private final boolean mySearchInComments;
  private final boolean mySearchTextOccurrences;
  private final Map<PsiElement, String> myAllRenames = new LinkedHashMap<>();

  public RenameProcessor(@NotNull Project project, @NotNull PsiElement element, @NotNull String newName,
                         boolean isSearchInComments, boolean isSearchTextOccurrences) {
    super(project);
    myPrimaryElement = element;
    myNewName = newName;
    mySearchInComments = isSearchInComments;
    mySearchTextOccurrences = isSearchTextOccurrences;
  }

  /**
   * The element and those renamed with it: the processor registered for each element to rename
   * (see {@link RenamePsiElementProcessor#forElement}) may add more, which are prepared in turn.
   */
  private void prepareRenaming() {
    myAllRenames.clear();
    myAllRenames.put(myPrimaryElement, myNewName);
    SearchScope scope = PsiSearchHelper.getInstance(myProject).getUseScope(myPrimaryElement);
    Deque<PsiElement> toPrepare = new ArrayDeque<>(List.of(myPrimaryElement));
    while (!toPrepare.isEmpty()) {
      PsiElement element = toPrepare.poll();
      Set<PsiElement> known = new HashSet<>(myAllRenames.keySet());
      RenamePsiElementProcessor.forElement(element).prepareRenaming(element, myAllRenames.get(element), myAllRenames, scope);
      for (PsiElement added : myAllRenames.keySet()) {
        if (!known.contains(added)) toPrepare.add(added);
      }
    }
  }

  /** Every reference to each element to rename. */
  @Override
  public UsageInfo @NotNull [] findUsages() {
    prepareRenaming();
    List<UsageInfo> usages = new ArrayList<>();
    for (PsiElement element : myAllRenames.keySet()) {
      for (PsiReference reference : ReferencesSearch.search(element).findAll()) {
        usages.add(new MoveRenameUsageInfo(reference, element));
      }
    }
    return usages.toArray(UsageInfo.EMPTY_ARRAY);
  }

  /** Renames each element with the usages that refer to it (other usages go with the element the processor was made for). */
  @Override
  protected void performRefactoring(UsageInfo @NotNull [] usages) {
    if (myAllRenames.isEmpty()) myAllRenames.put(myPrimaryElement, myNewName);
    for (Map.Entry<PsiElement, String> rename : myAllRenames.entrySet()) {
      PsiElement element = rename.getKey();
      UsageInfo[] elementUsages = Arrays.stream(usages).filter(usage -> referencedElement(usage) == element).toArray(UsageInfo[]::new);
      RenameUtil.doRenameGenericNamedElement(element, rename.getValue(), elementUsages);
    }
  }

  private @NotNull PsiElement referencedElement(@NotNull UsageInfo usage) {
    PsiElement element = usage instanceof MoveRenameUsageInfo info ? info.getReferencedElement() : null;
    return element != null && myAllRenames.containsKey(element) ? element : myPrimaryElement;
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
