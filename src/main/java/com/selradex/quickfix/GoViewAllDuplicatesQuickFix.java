/*
 * Moves the editor from one declaration to the next among those sharing a name in a container.
 * applyFix gathers the duplicates through the given search and orders them. It then finds the
 * duplicate the problem is on and opens the following one's file at that duplicate's offset. The
 * container is held through a smart pointer, so it can be followed across edits to the tree; once
 * the pointer's element is gone, the fix does nothing.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoDuplicatesSearch;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Goes through the declarations that share a name in one scope: each use of the fix moves to the
 * next duplicate after the one the problem is on, wrapping around to the first.
 */
public class GoViewAllDuplicatesQuickFix<T extends PsiElement> implements LocalQuickFix {
  @NotNull private final String myName;
  @NotNull private final SmartPsiElementPointer<T> myContainer;
  @NotNull private final GoDuplicatesSearch<T> mySearch;

  public GoViewAllDuplicatesQuickFix(@NotNull String name, @NotNull T container, @NotNull GoDuplicatesSearch<T> search) {
    myName = name;
    myContainer = SmartPointerManager.getInstance(container.getProject()).createSmartPsiElementPointer(container);
    mySearch = search;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getName() {
    return GoBundle.message("go.fix.view.all.duplicates.text", myName);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.view.all.duplicates.name");
  }

  @Override
  public boolean startInWriteAction() {
    // The fix only navigates and changes no code, so it runs outside a write action.
    return false;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    T container = myContainer.getElement();
    PsiElement current = descriptor.getPsiElement();
    if (container == null || current == null) return;
    List<PsiElement> duplicates = new ArrayList<>();
    mySearch.processElementsWithName(myName, container, duplicate -> {
      // Invalid elements are dropped, and returning true keeps the search going over every match.
      if (duplicate.sourceElement.isValid()) duplicates.add(duplicate.sourceElement);
      return true;
    });
    // Elements of one file are ordered by offset, and elements of different files by the files'
    // names.
    duplicates.sort((a, b) -> a.getContainingFile() == b.getContainingFile()
                              ? Integer.compare(a.getTextOffset(), b.getTextOffset())
                              : a.getContainingFile().getName().compareTo(b.getContainingFile().getName()));
    if (duplicates.isEmpty()) return;
    int index = -1;
    for (int i = 0; i < duplicates.size(); i++) {
      PsiElement duplicate = duplicates.get(i);
      // The problem counts as being on a duplicate when either element contains the other, or when
      // the two are the same element.
      if (PsiTreeUtil.isAncestor(duplicate, current, false) || PsiTreeUtil.isAncestor(current, duplicate, false)) {
        index = i;
        break;
      }
    }
    // With three duplicates and the problem on the third, (2 + 1) % 3 gives 0, the first; when
    // none matches, index stays -1 and the first one is chosen.
    PsiElement next = duplicates.get((index + 1) % duplicates.size());
    VirtualFile file = next.getContainingFile().getVirtualFile();
    if (file != null) new OpenFileDescriptor(project, file, next.getTextOffset()).navigate(true);
  }
}
