/*
 * Backs Go reference-expression nodes: it caches a resolvable reference, finds the qualifier to
 * the left of a dotted name, and classifies a use as read, write or both. getReadWriteAccess first
 * climbs with getConsiderableExpression through parentheses and the unary `*`, `&` and `<-`
 * wrappers. It then judges the enclosing statement, stepping over one outer reference when this
 * element is only that reference's qualifier. getTextOffset points at the identifier instead of
 * the start of the whole qualified text.
 */
package com.selradex.psi.impl.base;

import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoIncDecStatement;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoParType;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoQualifier;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoSendStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.impl.GoExpressionImpl;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoReference;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoReferenceExpressionImplBase extends GoExpressionImpl implements GoReferenceExpression {
  public GoReferenceExpressionImplBase(@NotNull ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public GoReference getReference() {
    // The GoReference is cached on this element with the element itself as dependency, so the same
    // instance is returned until the cache is invalidated.
    GoReference reference =
      CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(GoReference.create(this), this));
    return reference;
  }

  @Nullable
  @Override
  public GoQualifier getQualifier() {
    GoQualifier qualifier = getRawQualifier();
    // A parenthesized type qualifier, as in `(T).Method`, is unwrapped to its inner type; any
    // other qualifier is returned unchanged.
    return qualifier instanceof GoParType ? GoPsiImplUtil.unwrapGoParType((GoType)qualifier) : qualifier;
  }

  @Nullable
  @Override
  public GoQualifier getRawQualifier() {
    GoExpression expr = PsiTreeUtil.getChildOfType(this, GoExpression.class);
    // An expression child wins; a type child is looked for only when there is none, through the
    // stub-aware lookup.
    return expr != null ? expr : PsiTreeUtil.getStubChildOfType(this, GoType.class);
  }

  @NotNull
  @Override
  public ReadWriteAccessDetector.Access getReadWriteAccess() {
    GoExpression expression = getConsiderableExpression(this);
    PsiElement parent = expression.getParent();
    // For `x.f`, the reference `x` is the qualifier of the outer reference and so is read even if
    // `x.f` is assigned; otherwise the outer reference is judged in this element's place.
    if (parent instanceof GoReferenceExpression) {
      if (expression.equals(((GoReferenceExpression)parent).getQualifier())) return ReadWriteAccessDetector.Access.Read;
      expression = getConsiderableExpression((GoReferenceExpression)parent);
      parent = expression.getParent();
    }
    // An increment or decrement statement such as `x++` is reported as a write.
    if (parent instanceof GoIncDecStatement) {
      return ReadWriteAccessDetector.Access.Write;
    }
    if (parent instanceof GoLeftHandExprList) {
      GoAssignmentStatement assignment = ObjectUtils.tryCast(parent.getParent(), GoAssignmentStatement.class);
      if (assignment != null) {
        // A plain `=` only writes its left side, while a compound operator such as `+=`, which has
        // no plain assign token, both reads and writes.
        return assignment.getAssignOp().getAssign() == null ? ReadWriteAccessDetector.Access.ReadWrite : ReadWriteAccessDetector.Access.Write;
      }
    }
    if (parent instanceof GoSendStatement) {
      // The operand returned by getSendExpression is read; the other operand of the send statement
      // is reported as written.
      return expression.equals(((GoSendStatement)parent).getSendExpression())
             ? ReadWriteAccessDetector.Access.Read
             : ReadWriteAccessDetector.Access.Write;
    }
    // In `for k, v = range m`, `m` is read and `k` and `v` are written.
    if (parent instanceof GoRangeClause) {
      return expression.equals(((GoRangeClause)parent).getRangeExpression())
             ? ReadWriteAccessDetector.Access.Read
             : ReadWriteAccessDetector.Access.Write;
    }
    // The received-from expression is read; the variables that take the received value are
    // written.
    if (parent instanceof GoRecvStatement) {
      return expression.equals(((GoRecvStatement)parent).getRecvExpression())
             ? ReadWriteAccessDetector.Access.Read
             : ReadWriteAccessDetector.Access.Write;
    }
    // Any other context, such as a call argument or an operand, is a plain read.
    return ReadWriteAccessDetector.Access.Read;
  }

  @NotNull
  private static GoExpression getConsiderableExpression(@NotNull GoExpression element) {
    GoExpression result = element;
    for (PsiElement parent = result.getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof GoParenthesesExpr) {
        result = (GoParenthesesExpr)parent;
      }
      else if (parent instanceof GoUnaryExpr) {
        GoUnaryExpr unaryExpr = (GoUnaryExpr)parent;
        if (unaryExpr.getMul() != null || unaryExpr.getBitAnd() != null || unaryExpr.getArrow() != null) {
          result = (GoUnaryExpr)parent;
        }
        else break;
      }
      else break;
    }
    return result;
  }
  
  @Override
  public int getTextOffset() {
    // Uses the identifier's offset, so for `a.b` navigation and highlighting land on `b`, not on
    // `a`.
    return getIdentifier().getTextOffset();
  }

}
