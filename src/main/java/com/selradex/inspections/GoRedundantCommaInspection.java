/*
 * Flags a comma that directly precedes the closing parenthesis of an argument list or the closing
 * brace of a literal value when both sit on the same line, as in f(a, b,), and offers a fix that
 * deletes it. A trailing comma followed by a line break before the closer is left alone, since Go
 * needs it there. Implementing CleanupLocalInspectionTool marks the inspection for use in code
 * cleanup.
 */
package com.selradex.inspections;

import com.selradex.GoTypes;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoDeleteQuickFix;
import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoRedundantCommaInspection extends GoInspectionBase implements CleanupLocalInspectionTool {
  @Override
  protected @NotNull GoVisitor buildGoVisitor(final @NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitArgumentList(@NotNull GoArgumentList o) {
        // Calling super first keeps the base visitor's handling of this element.
        super.visitArgumentList(o);
        PsiElement comma = findRedundantCommaBackwards(o.getRparen());
        // An unfinished argument list with no closing parenthesis passes null, which yields no
        // comma and no report.
        if (comma != null) registerProblem(comma);
      }

      @Override
      public void visitLiteralValue(@NotNull GoLiteralValue o) {
        super.visitLiteralValue(o);
        PsiElement comma = findRedundantCommaBackwards(o.getRbrace());
        if (comma != null) registerProblem(comma);
      }

      private @Nullable PsiElement findRedundantCommaBackwards(@Nullable PsiElement element) {
        // prevVisibleLeaf skips whitespace, so f(a, ) still finds the comma before the
        // parenthesis.
        PsiElement prev = element != null ? PsiTreeUtil.prevVisibleLeaf(element) : null;
        IElementType elementType = prev != null ? prev.getNode().getElementType() : null;
        // For {1, 2,} the comma is returned, but for {1, 2, followed by a newline and } it is not.
        return elementType == GoTypes.COMMA && !GoPsiUtil.onDifferentLines(prev, element) ? prev : null;
      }

      private void registerProblem(@NotNull PsiElement comma) {
        // The shared delete-comma fix removes only the flagged comma element.
        holder.registerProblem(comma,
                               message("go.inspection.problem.redundant.comma"),
                               ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                               GoDeleteQuickFix.Fixes.DELETE_COMMA_FIX);
      }
    };
  }
}
