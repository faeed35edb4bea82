/*
 * Reports method expressions whose receiver is neither a type name nor a pointer to one, when the
 * module's SDK does not support arbitrary receiver types. Each reference expression is checked on
 * its own, and qualifiers that are GoQualifierOwner are excluded.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoParType;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoQualifierOwner;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoUtil;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

public class GoExtendedMethodExprSyntaxInspection extends GoVisitor {
  @NotNull private final GoProblemsHolder myHolder;

  public GoExtendedMethodExprSyntaxInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitReferenceExpression(@NotNull GoReferenceExpression ref) {
    super.visitReferenceExpression(ref);
    Module module = GoUtil.module(ref);
    // Without a module there is no SDK to ask, so nothing is reported. An SDK that supports any
    // receiver type also ends the check.
    if (module == null || GoSdkService.getInstance(ref.getProject()).getSdk(module).supportsAnyTypeForMethodExprReceiver()) return;

    PsiElement qualifier = ref.getQualifier();
    if (qualifier != null &&
        !(qualifier instanceof GoQualifierOwner) &&
        GoPsiUtil.isMethodExpressionQualifier(qualifier) &&
        !isTypeNameOrPointerToTypeName(qualifier)) {
      myHolder.registerProblem(ref, message("go.inspection.extended.method.expression.syntax.before.go.1.10.message"));
    }
  }

  /**
   * An expression qualifier passes when, after stripping * and parentheses, it is a reference that
   * resolves to a type spec. A type qualifier passes when the stripped type has a type reference
   * expression. Any other element returns true, so it is never reported.
   */
  private static boolean isTypeNameOrPointerToTypeName(PsiElement qualifier) {
    if (qualifier instanceof GoExpression) {
      GoReferenceExpression unwrapped = GoPsiImplUtil.unwrapMulOrParOfReference((GoExpression)qualifier);
      return unwrapped != null && unwrapped.resolve() instanceof GoTypeSpec;
    }
    else if (qualifier instanceof GoType) {
      GoType unwrapped = unwrapMulOrPar((GoType)qualifier);
      return unwrapped != null && unwrapped.getTypeReferenceExpression() != null;
    }
    return true;
  }

  @Nullable
  private static GoType unwrapMulOrPar(@NotNull GoType type) {
    // Only one outer pair of parentheses is removed, then every pointer level, e.g. (**T) becomes
    // **T and then T.
    if (type instanceof GoParType) {
      type = ((GoParType)type).getType();
    }
    while (type instanceof GoPointerType) {
      type = ((GoPointerType)type).getType();
    }
    return type;
  }
}
