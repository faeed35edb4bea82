/*
 * Renames a named element to the blank identifier `_`. Variable definitions are renamed within the
 * PSI tree. If their spec then introduces no new variables, the whole spec is rewritten as an
 * assignment. Any other named element goes through its own `setName`.
 */
package com.selradex.quickfix;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.ide.IdeBundle;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoRenameToBlankQuickFix extends LocalQuickFixOnPsiElement {
  @NotNull
  @Nls
  public static String getQuickFixName() {
    return IdeBundle.message("rename.0", "_");
  }
  
  public GoRenameToBlankQuickFix(GoNamedElement o) {
    super(o);
  }

  @NotNull
  @Override
  public String getText() {
    return getQuickFixName();
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // No-op on invalidated PSI or on elements that cannot be renamed.
    if (!startElement.isValid() || !(startElement instanceof GoNamedElement)) return;

    if (startElement instanceof GoVarDefinition) {
      // The rename must happen first, so that the following check sees the definition already as
      // `_`.
      GoRefactoringUtil.renameInPsiTree((GoNamedElement)startElement, "_");
      PsiElement parent = startElement.getParent();
      // The assignment rewrite runs only when the parent is a var spec and the check reports no
      // new variables across all of its definitions.
      if (parent instanceof GoVarSpec && GoInspectionUtil.hasNoNewVariables(((GoVarSpec)parent).getVarDefinitionList())) {
        GoReplaceWithAssignmentStatementQuickFix.replaceWithAssignment(project, (GoVarSpec)parent);
      }
    }
    else {
      ((GoNamedElement)startElement).setName("_");
    }
  }

  @Override
  @NotNull
  public String getFamilyName() {
    // Family name comes from the inherited name, which is the fixed blank-rename label.
    return getName();
  }
}
