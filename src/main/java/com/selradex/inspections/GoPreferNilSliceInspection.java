/*
 * Flags variables that are initialised with an empty slice literal such as []int{} and offers
 * fixes that leave the slice nil instead. Short variable declarations and var declarations both
 * feed their definitions and right-hand expressions into checkVarDeclaration. That method pairs
 * definitions with expressions by position and tests each expression with isEmptySliceLiteral.
 * Every report offers extraction to a var declaration. Replacement with nil through
 * replaceWithNilFix is added only when the var spec states its type.
 */
package com.selradex.inspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoExprSwitchStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoForClause;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSwitchStatement;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.quickfix.GoExtractEmptySliceToVarDeclarationQuickFix;
import com.selradex.quickfix.GoReplaceExpressionQuickFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoPreferNilSliceInspection extends GoInspectionBase {
  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitShortVarDeclaration(@NotNull GoShortVarDeclaration shortVarDeclaration) {
        super.visitShortVarDeclaration(shortVarDeclaration);

        // The declaration's parent is the simple statement, and that statement's parent tells
        // whether it sits in a statement header.
        PsiElement simpleStatement = shortVarDeclaration.getParent();
        PsiElement parent = simpleStatement != null ? simpleStatement.getParent() : null;

        if (simpleStatement instanceof GoSimpleStatement && (
          parent instanceof GoIfStatement || parent instanceof GoForClause ||
          parent instanceof GoExprSwitchStatement || parent instanceof GoTypeSwitchStatement
        )) {
          // declarations in "if", "for" and "switch" headers are skipped
          return;
        }

        // Short declarations never carry an explicit type, and only definitions accepted by
        // GoInspectionUtil.isPrimaryDefinition are reported.
        checkVarDeclaration(shortVarDeclaration.getVarDefinitionList(),
                            shortVarDeclaration.getRightExpressionsList(),
                            GoInspectionUtil::isPrimaryDefinition,
                            false);
      }

      @Override
      public void visitVarDeclaration(@NotNull GoVarDeclaration varDeclaration) {
        super.visitVarDeclaration(varDeclaration);

        List<GoVarSpec> specs = varDeclaration.getVarSpecList();
        for (GoVarSpec spec : specs) {
          // Every definition in a var spec is eligible, and the spec's own type decides whether
          // the nil fix can apply.
          checkVarDeclaration(spec.getVarDefinitionList(), spec.getExpressionList(), def -> true, spec.getType() != null);
        }
      }

      private void checkVarDeclaration(
        @NotNull List<GoVarDefinition> definitions,
        @NotNull List<GoExpression> assignedExprs,
        @NotNull Predicate<GoVarDefinition> additionalCheck,
        boolean hasExplicitType) {

        // Unequal counts, as in a, b := f(), cannot be paired by position, so the whole
        // declaration is skipped.
        if (definitions.size() != assignedExprs.size()) return;
        for (Pair<GoVarDefinition, GoExpression> pair : ContainerUtil.zip(definitions, assignedExprs)) {
          // Blank identifiers are ignored.
          if (pair.first.isBlank()) continue;
          // Parentheses are stripped only for the test, so ([]int{}) is caught while the problem
          // still highlights the original parenthesised expression.
          if (isEmptySliceLiteral(GoPsiImplUtil.unwrapParentheses(pair.second)) && additionalCheck.test(pair.first)) {
            GoInspectionMessage message = message("go.inspection.problem.empty.slice.declaration.via.literal");
            LocalQuickFix fix = new GoExtractEmptySliceToVarDeclarationQuickFix(pair.second);
            if (!hasExplicitType) {
              // replacing with nil is only offered when the type is declared explicitly
              holder.registerProblem(pair.second, message, fix);
            }
            else {
              // For var s []int = []int{}, the result is var s []int = nil; without the stated
              // type, a bare nil would leave the variable with no type.
              holder.registerProblem(pair.second, message, fix, replaceWithNilFix());
            }
          }
        }
      }
    };
  }

  /**
   * The fix replaces the expression with the text nil and shows a family name that warns about
   * side effects.
   */
  @NotNull
  public static GoReplaceExpressionQuickFix replaceWithNilFix() {
    return new GoReplaceExpressionQuickFix("nil") {
      @Nls(capitalization = Nls.Capitalization.Sentence)
      @NotNull
      @Override
      public String getFamilyName() {
        return GoBundle.message("go.fix.replace.with.nil.with.side.effects.name");
      }
    };
  }

  /**
   * Returns true only for a composite literal with an empty literal value whose type is a slice;
   * for example, []int{} passes, while []int{1} and [3]int{} do not.
   */
  @Contract("null -> false")
  private static boolean isEmptySliceLiteral(@Nullable GoExpression expr) {
    GoCompositeLit compositeLit = ObjectUtils.tryCast(expr, GoCompositeLit.class);
    if (compositeLit == null) return false;

    GoLiteralValue literalValue = compositeLit.getLiteralValue();
    // A composite literal without a literal value, or with any element, is not an empty slice.
    if (literalValue == null || !literalValue.getElementList().isEmpty()) return false;

    GoType type = compositeLit.getType();
    // Array literals also use GoArrayOrSliceType, so isArray excludes fixed-size arrays.
    return type instanceof GoArrayOrSliceType && !((GoArrayOrSliceType)type).isArray();
  }
}
