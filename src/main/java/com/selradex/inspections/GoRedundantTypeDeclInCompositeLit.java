package com.selradex.inspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoValue;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports the type written on a composite literal inside an array, slice or map literal whose
 * element type it repeats, as gofmt -s simplifies it: {@code []T{T{1}}} to {@code []T{{1}}} and
 * {@code []*T{&T{1}}} to {@code []*T{{1}}}.
 */
public class GoRedundantTypeDeclInCompositeLit extends GoInspectionBase {
  private static final LocalQuickFix DELETE_TYPE_FIX = new LocalQuickFix() {
    @NotNull
    @Override
    public String getFamilyName() {
      return GoBundle.message("go.fix.delete.name", GoBundle.message("go.terms.type"));
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      GoCompositeLit literal = element instanceof GoUnaryExpr
                               ? (GoCompositeLit)((GoUnaryExpr)element).getExpression()
                               : (GoCompositeLit)element;
      GoLiteralValue value = literal != null && literal.isValid() ? literal.getLiteralValue() : null;
      if (value == null || value == literal.getFirstChild()) return;
      // The written type is all before the value: a type, or a type reference with its arguments.
      literal.deleteChildRange(literal.getFirstChild(), value.getPrevSibling());
      if (element instanceof GoUnaryExpr) {
        PsiElement operator = ((GoUnaryExpr)element).getOperator();
        if (operator != null) operator.delete();
      }
    }
  };

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCompositeLit(@NotNull GoCompositeLit o) {
        super.visitCompositeLit(o);
        // A named type (Point{...}) is written as a type reference with its arguments, not as a type.
        PsiElement written = o.getType() != null ? o.getType()
                             : o.getTypeArguments() != null ? o.getTypeArguments() : o.getTypeReferenceExpression();
        GoType type = written != null ? o.getGoType(null) : null;
        if (type == null) return;
        PsiElement parent = o.getParent();
        GoUnaryExpr address = parent instanceof GoUnaryExpr && ((GoUnaryExpr)parent).getBitAnd() != null ? (GoUnaryExpr)parent : null;
        GoExpression value = address != null ? address : o;
        if (!(value.getParent() instanceof GoValue)) return;
        GoType expectedType = GoTypeUtil.getExpectedValueType(value);
        if (address != null) {
          if (!(expectedType instanceof GoPointerType)) return;
          expectedType = ((GoPointerType)expectedType).getType();
        }
        if (!canOmitDeclarationType(expectedType, type, value)) return;
        // The type (with the & before it) is what can go.
        int start = value.getTextRange().getStartOffset();
        TextRange range = new TextRange(0, written.getTextRange().getEndOffset() - start);
        holder.registerProblem(value, message("go.inspection.problem.redundant.type.declaration"),
                               ProblemHighlightType.LIKE_UNUSED_SYMBOL, range, DELETE_TYPE_FIX);
      }
    };
  }

  /**
   * Whether a composite literal of the type, written as an element (or key) at the position, may
   * leave its type out: it is an element of an array, slice or map literal whose element type is
   * the expected type, and the two are identical.
   */
  public static boolean canOmitDeclarationType(@Nullable GoType expectedType, @NotNull GoType type, @Nullable PsiElement at) {
    if (expectedType == null || at == null) return false;
    GoElement element = PsiTreeUtil.getParentOfType(at, GoElement.class, false);
    GoLiteralValue literalValue = element != null && element.getParent() instanceof GoLiteralValue ? (GoLiteralValue)element.getParent() : null;
    GoType literalType = literalValue != null ? GoPsiImplUtil.getUnwrappedTypeOfLiteralValue(literalValue) : null;
    if (!(literalType instanceof GoArrayOrSliceType || literalType instanceof GoMapType)) return false;
    return GoTypeUtil.identical(expectedType, type, at);
  }
}
