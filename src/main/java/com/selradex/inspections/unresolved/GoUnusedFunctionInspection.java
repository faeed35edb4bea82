package com.selradex.inspections.unresolved;

import com.selradex.execution.testing.GoTestFinder;
import com.selradex.execution.testing.GoTestFunctionType;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoDeleteQuickFix;
import com.selradex.quickfix.GoRenameToBlankQuickFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Reports top-level functions that nothing calls or refers to (a function that only calls itself
 * counts as unused). By default only unexported functions are checked, as only their whole use
 * scope, the package, is known; main, init, test functions and functions exported to C are never
 * reported.
 */
public class GoUnusedFunctionInspection extends GoInspectionBase {
  private static final GoDeleteQuickFix DELETE_FUNCTION_FIX =
    GoUnusedTypeInspection.deleteWithLineBreakBefore(GoDeleteQuickFix.Fixes.DELETE_FUNCTION_FIX);

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitFunctionDeclaration(@NotNull GoFunctionDeclaration o) {
        super.visitFunctionDeclaration(o);
        if (!(o.getParent() instanceof GoFile) || o.isBlank() || !canRun(o) || isEntryPoint(o)) return;
        PsiElement identifier = o.getIdentifier();
        if (identifier == null || !isCheapEnoughToSearch(o) || !GoInspectionUtil.isUnused(o)) return;
        // Registered on the declaration, which the delete fix takes, and marked on the name.
        holder.registerProblem(o, message("go.inspection.problem.unused.function", REF), ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                               identifier.getTextRange().shiftLeft(o.getTextRange().getStartOffset()),
                               DELETE_FUNCTION_FIX, new GoRenameToBlankQuickFix(o));
      }
    };
  }

  /**
   * Whether the function is checked at all.
   */
  protected boolean canRun(@NotNull GoFunctionDeclaration function) {
    return !function.isPublic();
  }

  /**
   * Whether finding the uses of the element is cheap enough to do while highlighting; the uses of
   * an unexported function are all in its package.
   */
  protected boolean isCheapEnoughToSearch(GoNamedElement o) {
    return true;
  }

  /**
   * Functions that the toolchain calls: main, init, tests, benchmarks, fuzz tests and examples, and
   * functions that cgo exports to C with an //export comment.
   */
  private static boolean isEntryPoint(@NotNull GoFunctionDeclaration o) {
    String name = o.getName();
    if (name == null || "init".equals(name) || GoPsiUtil.isMainFunction(o)) return true;
    if (GoTestFinder.isTestFile(o.getContainingFile()) && GoTestFunctionType.fromName(name) != null) return true;
    for (PsiElement prev = o.getPrevSibling(); prev instanceof PsiComment || prev != null && prev.getText().isBlank();
         prev = prev.getPrevSibling()) {
      if (prev instanceof PsiComment && prev.getText().startsWith("//export ")) return true;
    }
    return false;
  }
}
