/*
 * Reports labels that are defined but never referenced, as errors. Each error offers two quick
 * fixes: rename the label to the blank identifier, or delete the label and keep the statement it
 * labels. Both fixes are attached to one annotation builder before it is created.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoLabelDefinition;
import com.selradex.psi.GoLabeledStatement;
import com.selradex.psi.GoReferencesSearch;
import com.selradex.psi.GoStatement;
import com.selradex.quickfix.GoRenameToBlankQuickFix;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoLabelScopesSpecChecker extends GoSpecCheckerBase {
  public GoLabelScopesSpecChecker(@NotNull GoAnnotationHolder holder) { super(holder); }

  @Override
  public void visitLabelDefinition(@NotNull GoLabelDefinition o) {
    // A blank label is never reported, so the rename-to-blank fix is never offered on a label that
    // is already blank.
    if (o.isBlank()) return;
    // findFirst returns null only when the search over the label's use scope finds no reference,
    // so a single use suppresses the error.
    if (GoReferencesSearch.search(o, o.getUseScope(), true).findFirst() == null) {
      GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.inspection.unused.label.message", code(o));
      AnnotationBuilder annotation = myHolder.newErrorAnnotation(o, message);
      //noinspection UnstableApiUsage
      annotation = withQuickFix(annotation, new GoRenameToBlankQuickFix(o), o, message);
      //noinspection UnstableApiUsage
      annotation = withQuickFix(annotation, new GoDeleteLabelStatementQuickFix(o.getName()), o, message);
      annotation.create();
    }
  }

  private static final class GoDeleteLabelStatementQuickFix implements LocalQuickFix {
    @Nullable private final String myLabelName;

    private GoDeleteLabelStatementQuickFix(@Nullable String labelName) { myLabelName = labelName; }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getName() {
      // The label name may be null; the fix text then falls back to the family name and leaves out
      // the label.
      return myLabelName != null ? GoBundle.message("go.fix.delete.text", GoBundle.message("go.terms.label"), myLabelName)
                                 : getFamilyName();
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return GoBundle.message("go.fix.delete.name", GoBundle.message("go.terms.label"));
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      // The element can be stale or of another kind by the time the fix runs; in either case the
      // fix does nothing.
      if (element instanceof GoLabelDefinition && element.isValid()) {
        PsiElement parent = element.getParent();
        if (parent instanceof GoLabeledStatement) {
          GoStatement innerStatement = ((GoLabeledStatement)parent).getStatement();
          if (innerStatement != null) {
            // Replacing the labeled statement with its inner statement drops the label; a labeled
            // statement with no inner statement is left as it is.
            parent.replace(innerStatement);
          }
        }
      }
    }
  }
}
