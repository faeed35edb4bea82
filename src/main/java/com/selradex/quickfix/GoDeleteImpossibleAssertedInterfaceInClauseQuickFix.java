/*
 * Holds the case clause and the asserted type as the fix's two elements. invoke deletes the whole
 * clause when it is not a type case clause or lists at most one type; otherwise it deletes just
 * that type with one adjacent comma. The type count given at construction only chooses the label:
 * "type" when there are several types, "case" when there is one.
 */
package com.selradex.quickfix;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeCaseClause;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Deletes an interface type that a type switch case can never match; a case left with no type is
 * deleted whole.
 */
public class GoDeleteImpossibleAssertedInterfaceInClauseQuickFix extends LocalQuickFixOnPsiElement {
  private final int myNumberOfAssertedTypes;

  public GoDeleteImpossibleAssertedInterfaceInClauseQuickFix(@NotNull GoTypeCaseClause caseClause,
                                                             @NotNull GoType assertedType,
                                                             int numberOfAssertedTypes) {
    super(caseClause, assertedType);
    myNumberOfAssertedTypes = numberOfAssertedTypes;
  }

  @NotNull
  @Override
  public String getText() {
    return myNumberOfAssertedTypes > 1 ? GoBundle.message("go.fix.delete.name", GoBundle.message("go.terms.type"))
                                       : GoBundle.message("go.fix.delete.name", GoBundle.message("go.terms.case"));
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.delete.impossible.asserted.interface.name");
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement caseClause, @NotNull PsiElement assertedType) {
    // A clause with a single type would be left with an empty type list, so the clause goes
    // instead.
    if (!(caseClause instanceof GoTypeCaseClause) || ((GoTypeCaseClause)caseClause).getTypeList().size() <= 1) {
      caseClause.delete();
      return;
    }
    // The comma after the type goes with it, or the one before it for the last type.
    PsiElement next = PsiTreeUtil.skipWhitespacesAndCommentsForward(assertedType);
    PsiElement previous = PsiTreeUtil.skipWhitespacesAndCommentsBackward(assertedType);
    PsiElement parent = assertedType.getParent();
    // In `case A, B, C`, deleting B removes `B,` through the comma after it; deleting C finds no
    // comma after it and removes `, C`.
    if (next != null && next.getNode().getElementType() == GoTypes.COMMA) {
      parent.deleteChildRange(assertedType, next);
    }
    else if (previous != null && previous.getNode().getElementType() == GoTypes.COMMA) {
      parent.deleteChildRange(previous, assertedType);
    }
    else {
      // No comma on either side: only the type itself is deleted.
      assertedType.delete();
    }
  }
}
