/*
 * Reports errors in Go short variable declarations. For each visited declaration it first runs the
 * shared var-spec checks from GoVariableDeclarationSpecChecker. It then flags a left side that
 * introduces no new variables, offering a fix that turns the declaration into a plain assignment.
 * Last, it flags each defined name whose reference resolves to a constant. The static checkVarSpec
 * entry point lets other callers run the same two var-spec checks with their own holder, without
 * going through this visitor.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.quickfix.GoReplaceWithAssignmentStatementQuickFix;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoShortVariableDeclarationSpecChecker extends GoSpecCheckerBase {
  public GoShortVariableDeclarationSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitShortVarDeclaration(@NotNull GoShortVarDeclaration shortVarDeclaration) {
    // The declaration itself is passed as the var spec, since it is one; its definition list and
    // expression list become the left and right sides.
    checkVarSpec(shortVarDeclaration, shortVarDeclaration.getDefinitionList(), shortVarDeclaration.getExpressionList(), myHolder);
    checkReassignmentOfConstant(shortVarDeclaration);
  }

  public static void checkVarSpec(@NotNull GoVarSpec varSpec,
                                  @NotNull List<GoVarDefinition> left,
                                  @NotNull List<GoExpression> right,
                                  @NotNull GoAnnotationHolder holder) {
    GoVariableDeclarationSpecChecker.checkVarSpec(varSpec, left, right, holder);
    // Runs after the shared checks, so both can add annotations to the same declaration.
    checkNoNewVarsInShortVarDeclaration(varSpec, holder);
  }

  private void checkReassignmentOfConstant(@NotNull GoShortVarDeclaration shortVarDeclaration) {
    shortVarDeclaration.getVarDefinitionList().forEach(
      varDefinition -> {
        PsiReference reference = varDefinition.getReference();
        // A definition with no reference yields null here, which fails the instanceof test below,
        // so such names are skipped.
        PsiElement resolve = reference != null ? reference.resolve() : null;
        if (resolve instanceof GoConstDefinition) {
          myHolder.newErrorAnnotation(
            varDefinition, GoInspectionMessageWithI18n.message("go.error.annotator.cannot.reassign.a.constant")
          ).create();
        }
      }
    );
  }

  public static void checkNoNewVarsInShortVarDeclaration(@NotNull GoVarSpec varSpec, @NotNull GoAnnotationHolder holder) {
    List<GoVarDefinition> list = varSpec.getVarDefinitionList();
    GoVarDefinition first = ContainerUtil.getFirstItem(list);
    GoVarDefinition last = ContainerUtil.getLastItem(list);
    // Both are null only for an empty list; returning here keeps the range computation below from
    // dereferencing null.
    if (first == null || last == null) {
      return;
    }

    if (GoInspectionUtil.hasNoNewVariables(list)) {
      // The span runs from the first name's text offset to the end of the last name. For example,
      // names at offset 10 and 13, the last of length 1, give 10..14, which covers the separators
      // between them.
      TextRange range = TextRange.create(first.getTextOffset(), last.getTextOffset() + last.getTextLength());
      GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.no.new.variables");
      // The same range goes to the fix descriptor, so the highlight and the fix cover identical
      // text.
      withQuickFix(
        holder.newErrorAnnotation(range, message), new GoReplaceWithAssignmentStatementQuickFix(), varSpec, range, message
      ).create();
    }
  }
}
