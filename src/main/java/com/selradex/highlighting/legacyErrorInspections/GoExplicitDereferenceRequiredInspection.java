/*
 * Flags a field access or method call whose qualifier's type is a pointer to a pointer, which Go
 * does not automatically dereference through both levels. visitCallExpr covers the method-call
 * form and visitReferenceExpression covers every other selector, skipping references that are the
 * callee of a call so each selector is reported once. Both paths hand off to
 * checkQualifierIsDoublePointer, which picks the message from the kind of element reported and
 * attaches a quick fix that rewrites the qualifier as (*qualifier).
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoQualifier;
import com.selradex.psi.GoQualifierOwner;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoReplaceExpressionQuickFix;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionProblemUtil.code;
import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

public class GoExplicitDereferenceRequiredInspection extends GoVisitor {
  @NotNull private final GoProblemsHolder myHolder;

  public GoExplicitDereferenceRequiredInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }
  
  @Override
  public void visitCallExpr(@NotNull GoCallExpr callExpr) {
    super.visitCallExpr(callExpr);
    GoReferenceExpression ref = ObjectUtils.tryCast(callExpr.getExpression(), GoReferenceExpression.class);
    // Unresolved selectors are left alone, so a name the resolver cannot find gets no dereference
    // report here.
    if (ref == null || ref.resolve() == null) return;
    GoQualifier qualifier = ref.getQualifier();
    if (qualifier == null) return;
    checkQualifierIsDoublePointer(callExpr, ref, qualifier);
  }

  @Override
  public void visitReferenceExpression(@NotNull GoReferenceExpression ref) {
    super.visitReferenceExpression(ref);
    // A callee such as p.M in p.M() is handled by visitCallExpr, which reports the whole call with
    // the method wording; returning here keeps it from being reported a second time.
    if (ref.getParent() instanceof GoCallExpr) return;
    if (ref.resolve() == null) return;
    GoQualifier qualifier = ref.getQualifier();
    // A method-expression qualifier such as (*T) in (*T).M names a type rather than a value, so it
    // is not checked.
    if (qualifier == null || GoPsiUtil.isMethodExpressionQualifier(qualifier)) return;
    checkQualifierIsDoublePointer(ref, ref, qualifier);
  }

  private void checkQualifierIsDoublePointer(@NotNull PsiElement reportElement,
                                             @NotNull GoReferenceExpression ref,
                                             @NotNull GoQualifier qualifier) {
    // A qualifier that is not a GoTypeOwner gives a null type, which ends the check below.
    GoType type = ObjectUtils.doIfCast(qualifier, GoTypeOwner.class, owner -> owner.getGoType(null));
    type = unwrapPointer(type, qualifier); // unwrap **a to *a
    type = unwrapPointer(type, qualifier); // unwrap *a to a
    // Only exactly two pointer levels are reported: for **T the two unwraps give *T then T, and a
    // third unwrap of T gives null, so the problem is registered and the message shows "**T". For
    // *T the second unwrap already gives null, and for ***T the third unwrap is non-null, so both
    // return without a report.
    if (type == null || unwrapPointer(type, qualifier) != null) return;
    GoInspectionMessage message = reportElement instanceof GoCallExpr
                                  ? message("go.inspection.explicit.dereference.calling.method.with.receiver.message",
                                            code(ref.getIdentifier()), code(qualifier), code("**" + type.getText()))
                                  : message("go.inspection.explicit.dereference.accessing.field.message", 
                                            code(ref.getIdentifier()), code(qualifier), code("**" + type.getText()));
    myHolder.registerProblem(reportElement, message, new GoDereferenceQualifierQuickFix(qualifier));
  }

  @Nullable
  private static GoType unwrapPointer(@Nullable GoType type, @Nullable PsiElement context) {
    // The underlying type is taken first, so a named type whose underlying type is a pointer also
    // counts as one pointer level.
    type = type != null ? type.getUnderlyingType(context) : null;
    return type instanceof GoPointerType ? ((GoPointerType)type).getType() : null;
  }

  public static class GoDereferenceQualifierQuickFix extends GoReplaceExpressionQuickFix {
    public GoDereferenceQualifierQuickFix(@NotNull GoQualifier qualifier) {
      // The replacement text is built once, from the qualifier's text when the fix is created.
      super("(*" + qualifier.getText() + ")");
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return GoBundle.message("go.fix.add.explicit.dereference.name");
    }
    
    @Override
    protected @Nullable PsiElement getElementToReplace(@Nullable PsiElement sourceElement) {
      // For a selector the qualifier itself is replaced. For a call it is the qualifier of the
      // callee expression, and anything else yields null.
      if (sourceElement instanceof GoReferenceExpression) {
        return ((GoReferenceExpression)sourceElement).getQualifier();
      }
      else {
        GoExpression expr = sourceElement instanceof GoCallExpr ? ((GoCallExpr)sourceElement).getExpression() : null;
        return ObjectUtils.doIfCast(expr, GoQualifierOwner.class, GoQualifierOwner::getQualifier);
      }
    }
  }
}
