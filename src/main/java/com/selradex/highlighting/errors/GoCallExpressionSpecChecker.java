/*
 * Flags a call of a pointer-receiver method through a qualifier that is neither a pointer nor
 * addressable, which Go does not allow, and offers to introduce a local variable for the
 * qualifier. visitCallExpr hands off to a single check. That check resolves the called method,
 * inspects its receiver and the qualifier's type, and returns early in each case where the call is
 * legal.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoAddLocalVarForExpressionQuickFix;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public class GoCallExpressionSpecChecker extends GoSpecCheckerBase {
  public GoCallExpressionSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitCallExpr(@NotNull GoCallExpr call) {
    checkCanCallPointerMethodOnNonPointer(call);
  }

  private void checkCanCallPointerMethodOnNonPointer(@NotNull GoCallExpr call) {
    GoReferenceExpression calledReference = GoPsiUtil.getCallReference(call);
    GoExpression qualifier = calledReference != null ? calledReference.getExpressionQualifier() : null;
    // Only qualified calls such as x.M() matter here; plain function calls have no qualifier and
    // end here.
    if (qualifier == null) return;

    // if 'call' resolves to a pointer method not accessible by value
    GoMethodDeclaration calledMethod = ObjectUtils.tryCast(calledReference.resolve(), GoMethodDeclaration.class);
    if (calledMethod == null) return;
    if (!(calledMethod.getReceiverType() instanceof GoPointerType)) return;

    if (GoPsiUtil.isMethodExpressionQualifier(qualifier)) return; // 'CallExpr' itself is a valid pointer method expression

    // The qualifier's type is computed with no context and named aliases are unwrapped, so an
    // alias of a pointer type counts as a pointer below. An unknown type skips the check.
    GoType qualifierType = Optional.of(qualifier).map(e -> e.getGoType(null)).map(t -> GoTypeUtil.unwrapAliasIfNamed(t, call)).orElse(null);
    if (qualifierType == null) return;

    // a value of type 'qualifierType' wouldn't have access to 'calledMethod'
    if (qualifierType instanceof GoPointerType || contains(GoTypeUtil.getMethodSet(qualifierType, call), calledMethod)) return;

    // an addressable qualifier can be taken by reference, skip
    if (GoExpressionUtil.isAddressable(qualifier)) {
      return;
    }

    // At this point the qualifier is not addressable, as in f().M() where f returns T and M has
    // receiver *T. The fix stores the value in a local variable, which is addressable, and the
    // fix's text names the qualifier.
    myHolder.newErrorAnnotation(call, GoInspectionMessageWithI18n.message("go.error.annotator.cannot.call.pointer.method", qualifier.getText()))
            .withFix(new GoAddLocalVarForExpressionQuickFix(qualifier) {
              @NotNull
              @Override
              public String getText() {
                return GoBundle.message("go.fix.introduce.local.variable.for.expression", qualifier.getText());
              }
            })
            .create();
  }

  /**
   * Matches through isSameNamedMethod instead of by declaration identity.
   */
  private static boolean contains(@NotNull List<? extends GoNamedSignatureOwner> methods, @NotNull GoMethodDeclaration method) {
    return ContainerUtil.exists(methods, m -> GoPsiUtil.isSameNamedMethod(m, method, false));
  }
}
