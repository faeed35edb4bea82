/*
 * Flags comparisons in which one operand is a string literal and the other has type byte or uint8,
 * and registers a mismatched-types problem on the whole conditional expression with the shared
 * holder. visitConditionalExpr finds the literal side, and check decides by the other operand's
 * type. It offers a conversion fix only for one-character literals.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoConditionalExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.quickfix.GoConvertStringToByteQuickFix;
import com.intellij.codeInspection.LocalQuickFix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionProblemUtil.code;
import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

/**
 * Reports a comparison of a byte with a string literal, such as {@code s[0] == "a"} (mismatched
 * types byte and untyped string); a one-character literal can become the rune literal 'a'.
 */
public class GoStringAndByteTypeMismatchInspection extends GoVisitor {
  /**
   * Types are matched by their presentation text, so only types shown exactly as "byte" or "uint8"
   * are reported.
   */
  private static final Set<String> BYTE_TYPES = Set.of("byte", "uint8");

  @NotNull private final GoProblemsHolder myHolder;

  public GoStringAndByteTypeMismatchInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitConditionalExpr(@NotNull GoConditionalExpr o) {
    super.visitConditionalExpr(o);
    GoExpression left = o.getLeft();
    GoExpression right = o.getRight();
    // The left operand is tried first as the literal. When both sides are string literals, the
    // right side is then the other operand, so its type is string and nothing is reported.
    if (left instanceof GoStringLiteral) {
      check(o, (GoStringLiteral)left, right);
    }
    else if (right instanceof GoStringLiteral) {
      check(o, (GoStringLiteral)right, left);
    }
  }

  private void check(@NotNull GoConditionalExpr o, @NotNull GoStringLiteral literal, @Nullable GoExpression other) {
    // A missing operand or an unknown type means nothing is reported.
    GoType type = other != null ? other.getGoType(null) : null;
    if (type == null || !BYTE_TYPES.contains(type.getPresentationText())) return;
    // For example, s[0] == "a" gets the fix, while s[0] == "ab" is still reported but with no
    // fixes.
    LocalQuickFix[] fixes = GoPsiImplUtil.isSingleCharLiteral(literal)
                            ? new LocalQuickFix[]{new GoConvertStringToByteQuickFix()}
                            : LocalQuickFix.EMPTY_ARRAY;
    // The message names the operand's type as shown, such as byte, against string.
    myHolder.registerProblem(o, message("go.inspection.problem.mismatched.types", code(type.getPresentationText()), code("string")), fixes);
  }
}
