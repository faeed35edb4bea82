/*
 * Reports Go expression statements whose value is evaluated but never used, and attaches quick
 * fixes to the error. visitExpression first filters out the forms allowed as statements: permitted
 * calls, unresolved references and channel receives. Everything else becomes an error annotation.
 * isPermittedAsStatement is also public so other code can ask whether a call may stand alone.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoAddLocalVarForExpressionQuickFix;
import com.selradex.quickfix.GoFinishCallQuickFix;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GoExpressionStatementSpecChecker extends GoSpecCheckerBase {
  /**
   * Only calls to these names are candidates for rejection, and only when they resolve to the
   * builtin or the unsafe declaration.
   */
  private static final Set<String> NOT_PERMITTED_AS_STATEMENT_BUILTIN_FUNCTIONS = ContainerUtil
    .immutableSet("append", "cap", "complex", "imag", "len", "real");
  private static final Set<String> NOT_PERMITTED_AS_STATEMENT_UNSAFE_FUNCTIONS = ContainerUtil.immutableSet("Alignof", "Sizeof", "Offsetof");
  
  public GoExpressionStatementSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitExpression(@NotNull GoExpression o) {
    
    // Parentheses are stripped so that `(f())` is judged the same as `f()`.
    GoExpression expression = o.unwrapParentheses();
    PsiElement resolve = expression instanceof GoReferenceExpression ? ((GoReferenceExpression)expression).resolve() : null;
    // Conversions such as `int(x)` fall through even though they parse as calls. Unresolved
    // references are skipped, and `<-ch` is allowed because a receive is a valid statement.
    if ((expression instanceof GoCallExpr || expression instanceof GoBuiltinCallExpr) 
        && !GoPsiUtil.isConversionExpression(expression) && isPermittedAsStatement(expression)
        || expression instanceof GoReferenceExpression && resolve == null
        || expression instanceof GoUnaryExpr && ((GoUnaryExpr)expression).getArrow() != null) {
        return;
    }
    // The message text for a function literal is fixed, because quoting its whole body would make
    // the message unreadable.
    AnnotationBuilder annotation = myHolder.newErrorAnnotation(o, GoInspectionMessageWithI18n
                                                                 .message("go.error.annotator.evaluated.but.not.used",
                                                                          o instanceof GoFunctionLit ? "func literal" : o.getText()));
    // A bare function or method value, or a literal, gets both fixes: store it in a local
    // variable, or complete it into a call.
    if (resolve instanceof GoFunctionOrMethodDeclaration || resolve instanceof GoMethodSpec
        || expression instanceof GoFunctionLit) {
      annotation = annotation.withFix(new GoAddLocalVarForExpressionQuickFix(o));
      annotation = annotation.withFix(new GoFinishCallQuickFix(o));
    }
    else if (!(expression instanceof GoCallExpr)) {
      annotation = annotation.withFix(new GoAddLocalVarForExpressionQuickFix(o));
    }
    annotation.create();
  }

  /**
   * The caller must pass a call or builtin call, as the assert checks. A builtin call node is
   * permitted only if it is not truly builtin. Any other call is rejected only when its callee is
   * a plain name from one of the two sets that resolves to the builtin declaration or into the
   * unsafe file. So a package-local func named `len` is still permitted.
   */
  public static boolean isPermittedAsStatement(@NotNull GoExpression call) {
    assert call instanceof GoCallExpr || call instanceof GoBuiltinCallExpr;
    if (call instanceof GoBuiltinCallExpr) {
      return !((GoBuiltinCallExpr)call).isTrulyBuiltin();
    }
    // Callees that are not plain references, such as `f()()` or `m[k]()`, can't be builtins, so
    // they are accepted.
    GoExpression expression = ((GoCallExpr)call).getExpression().unwrapParentheses();
    if (!(expression instanceof GoReferenceExpression)) {
      return true;
    }
    GoReferenceExpression referenceExpression = (GoReferenceExpression)expression;
    String name = referenceExpression.getIdentifier().getText();
    // This cheap name test runs before resolve, so most calls never pay for resolution.
    if (!NOT_PERMITTED_AS_STATEMENT_BUILTIN_FUNCTIONS.contains(name) && !NOT_PERMITTED_AS_STATEMENT_UNSAFE_FUNCTIONS.contains(name)) {
      return true;
    }
    PsiElement resolve = referenceExpression.resolve();
    return !GoPsiImplUtil.builtin(resolve) && (resolve == null || !GoPsiImplUtil.isUnsafeFile(resolve.getContainingFile()));
  }
}
