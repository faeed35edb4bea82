/*
 * Reports calls that convert a single uintptr argument to unsafe.Pointer, unless the argument
 * matches one of a few recognized forms. visitCallExpr keeps only single-argument calls whose
 * callee type is unsafe.Pointer and whose argument type is uintptr. isSafeUintptrExpression strips
 * parentheses and sends the argument to one of three checks by kind: a qualified Data field
 * reference, a call, or a binary expression, and the binary check recurses into its operands. The
 * field and method checks resolve a type through checkTypeSpecNameAndReflectPackage, which matches
 * both the type name and the reflect package.
 */
package com.selradex.inspections.vet;

import com.selradex.GoTypes;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.stubs.GoTypeSpecStub;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoVetUnsafePointerInspection extends GoInspectionBase {
  /**
   * Built once and shared by every problem this inspection registers.
   */
  private static final GoInspectionMessage INSPECTION_MESSAGE = message("go.inspection.possible.misuse.of.unsafe.pointer", code("unsafe.Pointer"));

  @NonNls private static final String REFLECT_PACKAGE_NAME = "reflect";
  @NonNls private static final String STRING_HEADER_TYPE_NAME = "StringHeader";
  @NonNls private static final String SLICE_HEADER_TYPE_NAME = "SliceHeader";
  @NonNls private static final String POINTER_METHOD_NAME = "Pointer";
  @NonNls private static final String UNSAFE_ADDR_METHOD_NAME = "UnsafeAddr";
  @NonNls private static final String VALUE_TYPE_NAME = "Value";
  /**
   * Passed with the reflect package name in every type lookup, including the StringHeader and
   * SliceHeader checks, not only for Value.
   */
  @NonNls private static final String VALUE_FILE_NAME = "value.go";

  @Override
  @NotNull
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr call) {
        // Calling super first keeps the visitor's default handling of the call before this check
        // runs.
        super.visitCallExpr(call);

        // getOnlyItem yields null for zero or several arguments, so f() and f(a, b) are skipped
        // and only the one-argument shape of a conversion is examined.
        GoExpression argumentExpression = ContainerUtil.getOnlyItem(call.getArgumentList().getExpressionList());
        if (argumentExpression == null) return;

        GoExpression callExpression = call.getExpression();
        GoType callExpressionType = callExpression.getGoType(null);
        if (callExpressionType == null) return;

        // All three must hold; for unsafe.Pointer(x) with x a plain uintptr variable, x is an
        // unqualified reference that is not a Data field, so it is not safe and the call is
        // reported.
        if (GoTypeUtil.isUnsafePointerType(callExpressionType, call)
            && GoTypeUtil.isUintptr(argumentExpression.getGoType(null), call)
            && !isSafeUintptrExpression(argumentExpression)) {
          // The problem is anchored on the callee expression, the unsafe.Pointer part, rather than
          // on the argument.
          holder.registerProblem(callExpression, INSPECTION_MESSAGE);
        }
      }

      private boolean isSafeUintptrExpression(@NotNull GoExpression expression) {
        // Unwrapping means ((hdr.Data)) is judged the same as hdr.Data; a null result counts as
        // not safe.
        expression = GoPsiImplUtil.unwrapParentheses(expression);
        if (expression == null) return false;
        if (expression instanceof GoReferenceExpression) {
          return checkAccessToDataField((GoReferenceExpression)expression);
        }
        if (expression instanceof GoCallExpr) {
          return checkCallExpression((GoCallExpr)expression);
        }
        if (expression instanceof GoBinaryExpr) {
          return checkBinaryExpression((GoBinaryExpr)expression);
        }
        // Any other expression kind, such as a literal or an index expression, counts as not safe.
        return false;
      }

      /**
       * Checks for: {@code hdr.Data}, where hdr is {@code *reflect.StringHeader} or {@code *reflect.SliceHeader}
       */
      private boolean checkAccessToDataField(@NotNull GoReferenceExpression referenceExpression) {
        // tryCast gives null when there is no qualifier or it is not a type owner, so a bare Data
        // reference is rejected.
        GoTypeOwner typeOwner = ObjectUtils.tryCast(referenceExpression.getQualifier(), GoTypeOwner.class);
        if (typeOwner != null && referenceExpression.getIdentifier().textMatches("Data")) {
          // The qualifier must have a pointer type; a header held by value gives null here and the
          // check fails.
          GoPointerType qualifierType = ObjectUtils.tryCast(typeOwner.getGoType(null), GoPointerType.class);
          // The pointer's element type is what gets resolved and compared against the two header
          // names.
          return qualifierType != null
                 && checkTypeSpecNameAndReflectPackage(qualifierType.getType(), referenceExpression,
                                                       STRING_HEADER_TYPE_NAME, SLICE_HEADER_TYPE_NAME);
        }
        return false;
      }

      /**
       * Checks for: {@code reflect.Value} methods {@code Pointer()} and {@code UnsafeAddr()},
       * and simply {@code uintptr(ptr)}
       */
      private boolean checkCallExpression(@NotNull GoCallExpr call) {
        List<GoExpression> argumentExpressions = call.getArgumentList().getExpressionList();
        // The argument count selects the form: none means a method call like val.Pointer(), one
        // means a conversion like uintptr(p), and more is rejected.
        if (argumentExpressions.size() == 0) {
          return isCallToPointerOrUnsafeAddrMethod(call);
        }
        if (argumentExpressions.size() == 1) {
          return isCallConversionOfUintptrToUnsafePointer(call, argumentExpressions.get(0));
        }
        return false;
      }

      /**
       * Checks for: {@code uintptr(ptr) + delta}
       * and so on: {@code uintptr(ptr) - delta}, {@code uintptr(nsec) &^ 0xffffffff}
       */
      private boolean checkBinaryExpression(@NotNull GoBinaryExpr expression) {
        PsiElement operator = expression.getOperator();
        if (operator == null) return false;
        // Operators are compared by token element type, not by text.
        IElementType operatorType = operator.getNode().getElementType();
        // Only +, - and &^ are accepted; for example * or | make the whole expression not safe.
        if (!GoTypes.PLUS.equals(operatorType) && !GoTypes.MINUS.equals(operatorType) && !GoTypes.BIT_CLEAR.equals(operatorType)) {
          return false;
        }

        GoExpression right = expression.getRight();
        // The left operand must itself be safe and the right operand must not be; for uintptr(p) +
        // off with off a plain variable, the left conversion passes, the right reference fails the
        // Data check, so the result is true. Recursing on the left lets left-associative chains
        // such as uintptr(p) + a - b pass. A missing right operand gives false.
        return right != null && isSafeUintptrExpression(expression.getLeft()) && !isSafeUintptrExpression(right);
      }

      /**
       * Checks for: uintptr(p), where type of {@code p} is {@code unsafe.Pointer}
       */
      private boolean isCallConversionOfUintptrToUnsafePointer(@NotNull GoCallExpr call, @NotNull GoExpression argumentExpression) {
        GoType argumentType = argumentExpression.getGoType(null);
        return argumentType != null
               && GoTypeUtil.isUintptr(call.getExpression().getGoUnderlyingType(null), call)
               && GoTypeUtil.isUnsafePointerType(argumentType, call);
      }

      /**
       * Checks for: {@code val.Pointer()} or {@code val.UnsafeAddr()}, where val is {@code reflect.Value}
       */
      private boolean isCallToPointerOrUnsafeAddrMethod(@NotNull GoCallExpr call) {
        GoReferenceExpression referenceExpression = ObjectUtils.tryCast(call.getExpression(), GoReferenceExpression.class);
        if (referenceExpression == null) return false;
        // Only the identifier text is compared here; the receiver's type is checked afterwards.
        String callName = referenceExpression.getIdentifier().getText();
        if (!POINTER_METHOD_NAME.equals(callName) && !UNSAFE_ADDR_METHOD_NAME.equals(callName)) return false;

        GoTypeOwner typeOwner = ObjectUtils.tryCast(referenceExpression.getQualifier(), GoTypeOwner.class);
        // The qualifier's type must resolve to a type spec named Value in the reflect package.
        return typeOwner != null && checkTypeSpecNameAndReflectPackage(typeOwner.getGoType(null), call, VALUE_TYPE_NAME);
      }


      private boolean checkTypeSpecNameAndReflectPackage(@Nullable GoType type, @NotNull GoExpression contextExpression,
                                                         @NotNull String @NotNull ... names) {
        if (type == null) return false;
        // Resolution happens in the context of the given expression; anything that does not
        // resolve to a type spec fails.
        GoTypeSpec typeSpec = ObjectUtils.tryCast(type.resolve(contextExpression), GoTypeSpec.class);
        if (typeSpec == null) return false;
        // The name is taken from the stub when one exists, otherwise from the identifier text.
        GoTypeSpecStub typeSpecStub = (GoTypeSpecStub)typeSpec.getStub();

        // ArrayUtil.contains succeeds if the resolved name equals any of the given names.
        return GoPsiImplUtil.hasSameNameAndPackage(typeSpec.getContainingFile(), REFLECT_PACKAGE_NAME, VALUE_FILE_NAME)
               && ArrayUtil.contains(typeSpecStub != null ? typeSpecStub.getName() : typeSpec.getIdentifier().getText(), names);
      }
    };
  }
}
