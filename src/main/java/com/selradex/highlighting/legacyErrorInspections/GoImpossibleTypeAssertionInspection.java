/*
 * Reports type assertions and type-switch cases that can never succeed: the operand's underlying
 * type is an interface, while the asserted type is not an interface and does not implement it.
 * Plain assertions are checked in visitTypeAssertionExpr, and each type listed in every case
 * clause of a type switch is checked in visitTypeSwitchStatement. Both use cannotImplement and
 * report on the asserted type, naming it together with the operand's type.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeAssertionExpr;
import com.selradex.psi.GoTypeCaseClause;
import com.selradex.psi.GoTypeSwitchGuard;
import com.selradex.psi.GoTypeSwitchStatement;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionProblemUtil.code;
import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

public class GoImpossibleTypeAssertionInspection extends GoVisitor {
  @NotNull private final GoProblemsHolder myHolder;

  public GoImpossibleTypeAssertionInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitTypeAssertionExpr(@NotNull GoTypeAssertionExpr o) {
    if (o.getType_() != null) return;
    GoExpression expression = o.getExpression();
    GoType expressionType = expression.getGoType(null);
    GoType underlyingType = expressionType != null ? expressionType.getUnderlyingType(expression) : null;
    // Only assertions on interface-typed operands are checked. Any other operand, or one with an
    // unknown type, ends the check.
    if (!(underlyingType instanceof GoInterfaceType)) return;
    GoType type = o.getType();
    if (type == null) return;
    // For example, asserting int from an interface that declares String() string: int is not an
    // interface and lacks that method, so it is reported.
    if (cannotImplement((GoInterfaceType)underlyingType, type, expression)) {
      myHolder.registerProblem(type, message("go.inspection.problem.impossible.type.assertion", 
                                             code(type.getPresentationText()), code(expressionType.getPresentationText())));
    }
  }

  @Override
  public void visitTypeSwitchStatement(@NotNull GoTypeSwitchStatement typeSwitchStatement) {
    super.visitTypeSwitchStatement(typeSwitchStatement);
    GoTypeSwitchGuard typeSwitchGuard = typeSwitchStatement.getTypeSwitchGuard();
    GoExpression typeAssertion = typeSwitchGuard.getExpression();
    // A guard that is not a type assertion leaves expression null, which ends the check at the
    // interface test below.
    GoExpression expression = typeAssertion instanceof GoTypeAssertionExpr ? ((GoTypeAssertionExpr)typeAssertion).getExpression()
                                                                           : null;
    GoType expressionType = expression != null ? expression.getGoType(null) : null;
    GoType underlyingType = expressionType != null ? expressionType.getUnderlyingType(expression) : null;
    if (!(underlyingType instanceof GoInterfaceType)) return;
    for (GoTypeCaseClause caseClause : typeSwitchStatement.getTypeCaseClauseList()) {
      // A case may list several types, and each is checked separately. A nil entry is skipped
      // because the interface operand itself can be nil.
      for (GoType type : GoTypeUtil.getListOfTypesFromTypeList(caseClause.getType())) {
        if (!GoExpressionUtil.isNil(type.resolve(expression)) && cannotImplement((GoInterfaceType)underlyingType, type, expression)) {
          myHolder.registerProblem(type, message("go.inspection.problem.impossible.type.switch.case",
                                                 code(type.getPresentationText()), code(expressionType.getPresentationText())));
        }
      }
    }
  }

  private static boolean cannotImplement(@NotNull GoInterfaceType expressionUnderlyingType, 
                                         @NotNull GoType assertedType,
                                         @Nullable PsiElement context) {
    // An asserted interface type is never reported, so only concrete types go through the
    // implementation test.
    return !(assertedType.getUnderlyingType(context) instanceof GoInterfaceType) &&
           !GoTypeUtil.isImplementsInterface(expressionUnderlyingType, assertedType, false, context);
  }
}
