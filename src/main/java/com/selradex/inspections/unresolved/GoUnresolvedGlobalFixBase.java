/*
 * Quick-fix base for unresolved global names, which places the generated declaration at file level
 * ahead of the name's first use. It forwards the element, name, label and template id to
 * GoUnresolvedFixBase unchanged and overrides findAnchor to pick the insertion point.
 */
package com.selradex.inspections.unresolved;

import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.psi.GoTopLevelDeclaration;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.psi.impl.GoPsiImplUtil.getTopLevelDeclaration;
import static com.selradex.refactor.util.GoRefactoringUtil.getOccurrences;
import static com.intellij.util.ObjectUtils.notNull;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;

public class GoUnresolvedGlobalFixBase extends GoUnresolvedFixBase<PsiElement> {
  public GoUnresolvedGlobalFixBase(@NotNull PsiElement element, @NotNull String name, @NotNull @Nls String what, @NotNull String templateId) {
    super(element, name, what, templateId);
  }

  // Anchors before the top-level declaration holding the first occurrence, or before its leading doc comment
  @Nullable
  @Override
  protected PsiElement findAnchor(@NotNull PsiElement reference) {
    PsiFile file = reference.getContainingFile();
    // Takes the first of the reference's occurrences within its own file; if there are none,
    // getFirstItem yields null.
    PsiElement firstOccurrence = getFirstItem(getOccurrences(reference, file));
    GoTopLevelDeclaration topLevelDeclaration = getTopLevelDeclaration(firstOccurrence);
    if (topLevelDeclaration != null) {
      PsiComment firstDocumentationComment = getFirstItem(GoDocumentationProvider.getUpperComments(topLevelDeclaration));
      // notNull returns the doc comment when one exists and otherwise the declaration, so new code
      // is not wedged between a comment and what it documents.
      return notNull(firstDocumentationComment, topLevelDeclaration);
    }
    // No anchor when the first occurrence lies outside any top-level declaration.
    return null;
  }
}
