/*
 * Flags parentheses in Go expressions and types that can be removed, and offers a quick fix that
 * unwraps them. Expression pairs are judged by expressionParensAreRedundant and type pairs by
 * parensAreRedundant. stripParens serves the control-header check and is also public; it peels
 * nested pairs unless a composite literal with a named type needs them.
 */
package com.selradex.inspections;

import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoConversionExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoParType;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoType;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoUnwrapParensQuickFix;
import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoRedundantParensInspection extends GoInspectionBase implements CleanupLocalInspectionTool {
  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {

      @Override
      public void visitParenthesesExpr(@NotNull GoParenthesesExpr o) {
        // Only the outermost redundant pair is reported. For ((x)) as a statement the outer pair
        // is flagged. In a * ((b)) the outer pair is needed, so the inner pair is flagged.
        if (expressionParensAreRedundant(o) && !expressionParensAreRedundant(o.getParent())) {
          holder.registerProblem(o, message("go.inspection.problem.redundant.parentheses"), ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                 new GoUnwrapParensQuickFix(o));
        }
      }

      @Override
      public void visitParType(@NotNull GoParType parType) {
        super.visitParType(parType);
        if (parensAreRedundant(parType)) {
          holder.registerProblem(parType, message("go.inspection.problem.redundant.parentheses"), ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                 new GoUnwrapParensQuickFix(parType));
        }
      }

      private boolean expressionParensAreRedundant(@Nullable PsiElement o) {
        if (!(o instanceof GoParenthesesExpr)) return false;

        PsiElement parent = o.getParent();
        // A pair nested directly in another pair is always redundant.
        if (parent instanceof GoParenthesesExpr) return true;
        // As a method expression qualifier, the pair is kept only around a unary expression with a
        // getMul() token.
        if (GoPsiUtil.isMethodExpressionQualifier(o)) {
          GoExpression innerExpr = ((GoParenthesesExpr)o).getExpression();
          return !(innerExpr instanceof GoUnaryExpr) || ((GoUnaryExpr)innerExpr).getMul() == null;
        }
        // Inside any other expression the pair may set precedence, so it counts as needed.
        if (parent instanceof GoExpression) return false;
        // In a control statement header the pair is redundant only if stripParens can remove it.
        if (GoPsiUtil.isInControlElementHeader(o)) return stripParens(o) != o;
        return true;
      }
    };
  }

  private static boolean parensAreRedundant(@NotNull GoParType parType) {
    // A pair directly under a conversion expression is always kept.
    if (parType.getParent() instanceof GoConversionExpr) return false;

    // In the conversion ((T))(v) the outer pair is kept and the inner pair counts as topmost, so
    // it is reported.
    boolean isTopmost = !(parType.getParent() instanceof GoParType) || parType.getParent().getParent() instanceof GoConversionExpr;
    if (!isTopmost) return false;

    GoType actualType = parType.getType();
    // Parentheses around a channel type are needed when they sit inside another channel type.
    if (actualType instanceof GoChannelType) return !(parType.getParent() instanceof GoChannelType);
    return !(actualType instanceof GoPointerType) || !GoPsiUtil.isMethodExpressionQualifier(parType);
  }

  @NotNull
  public static PsiElement stripParens(@NotNull PsiElement element) {
    // A non-paren element, or a pair with no inner expression, comes back unchanged.
    if (element instanceof GoParenthesesExpr) {
      GoExpression expression = ((GoParenthesesExpr)element).getExpression();
      if (expression != null) {
        boolean strip = true;
        // a composite literal with a named type needs its parentheses kept
        for (PsiElement node : GoPsiTreeUtil.goTraverser().withRoot(expression).preOrderDfsTraversal()) {
          if (node instanceof GoParenthesesExpr) {
            break;
          }
          else if (node instanceof GoCompositeLit) {
            if (((GoCompositeLit)node).getTypeReferenceExpression() != null || GoTypeUtil.isNamedType(((GoCompositeLit)node).getType())) {
              strip = false;
            }
            break;
          }
        }
        // For ((x)) the call recurses twice and returns x. For (T{}) with a named T it returns the
        // pair itself.
        if (strip) return stripParens(expression);
      }
    }
    return element;
  }
}
