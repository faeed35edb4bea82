/*
 * Reports errors in Go const declarations. checkStructure runs first and checks how values flow
 * between specs; if it flags anything, the per-spec checks are skipped for the whole declaration.
 * Each spec's explicit type must be a constant or C type. Every non-constant sub-expression of its
 * initializers is flagged. Any mismatch between the number of names and initializers is left to
 * GoSpecCheckerUtil.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoConstDeclarationSpecChecker extends GoSpecCheckerBase {
  public GoConstDeclarationSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitConstDeclaration(@NotNull GoConstDeclaration o) {
    // Structural errors usually make the later count and type errors redundant, so those checks
    // are skipped when any are found.
    if (!checkStructure(o)) return;

    for (GoConstSpec spec : o.getConstSpecList()) {
      GoType type = spec.getType();
      if (type != null) {
        if (!(GoTypeUtil.isConstantType(type, spec) || GoTypeUtil.isCType(type, spec))) {
          myHolder.newErrorAnnotation((type), GoInspectionMessageWithI18n.message("go.error.annotator.invalid.constant.type"))
                  .create();
        }
      }

      List<GoExpression> initializers = spec.getExpressionList();
      initializers.forEach(initializer -> GoExpressionUtil.processNonConstantExpressions(
          initializer,
          nonConstant -> {
        GoInspectionMessageWithI18n message = GoInspectionMessageWithI18n.message("go.error.annotator.const.initializer.is.not.a.constant", GoInspectionUtil.getPresentableText(nonConstant));
        myHolder.newErrorAnnotation(nonConstant, message).create();
        // Returning true keeps the walk going, so every non-constant part of one initializer is
        // reported, not just the first.
        return true;
      }));
      GoSpecCheckerUtil.checkAssignmentCountMismatch(spec, spec.getConstDefinitionList(), initializers, myHolder);
    }
  }

  /**
   * Returns false if any structural error was annotated, after annotating every such error rather
   * than stopping at the first.
   */
  private boolean checkStructure(@NotNull GoConstDeclaration o) {
    boolean noProblems = true;
    List<GoConstSpec> constSpecs = o.getConstSpecList();
    GoConstSpec first = ContainerUtil.getFirstItem(constSpecs);
    if (first != null && first.getExpressionList().isEmpty()) {
      myHolder.newErrorAnnotation((first), GoInspectionMessageWithI18n.message("go.error.annotator.missing.value.in.const.declaration"))
              .create();
      noProblems = false;
    }
    // Starting at -1 means the first spec never hits the repeat check below; the missing-value
    // check above covers it.
    int expressionsCount = -1;
    for (GoConstSpec spec : constSpecs) {
      int c = spec.getExpressionList().size();
      // A spec with no values repeats earlier ones, so its name count must match the largest value
      // count seen so far. For example, with a, b = 1, 2 followed by c, the count is 2 against 1
      // name, which is an error.
      if (expressionsCount >= 0 && c == 0 && spec.getConstDefinitionList().size() != expressionsCount) {
        myHolder.newErrorAnnotation((spec), GoInspectionMessageWithI18n.message("go.error.annotator.extra.expression.in.const.declaration"))
                .create();
        noProblems = false;
      }
      expressionsCount = Math.max(expressionsCount, c);
    }
    return noProblems;
  }
}
