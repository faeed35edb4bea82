/*
 * Checks each var spec in a var declaration for a mismatch between its defined names and
 * initializer expressions. Counting and reporting are left to
 * GoSpecCheckerUtil.checkAssignmentCountMismatch.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoVariableDeclarationSpecChecker extends GoSpecCheckerBase {
  public GoVariableDeclarationSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitVarDeclaration(@NotNull GoVarDeclaration varDeclaration) {
    for (GoVarSpec varSpec : varDeclaration.getVarSpecList()) {
      checkVarSpec(varSpec, varSpec.getDefinitionList(), varSpec.getExpressionList(), myHolder);
    }
  }

  /**
   * Being static and taking the names and expressions as separate arguments, this can run without
   * a checker instance. A spec with no initializers, such as `var a, b int`, still reaches the
   * helper with an empty right list.
   */
  public static void checkVarSpec(@NotNull GoVarSpec varSpec,
                                  @NotNull List<GoVarDefinition> left,
                                  @NotNull List<GoExpression> right,
                                  @NotNull GoAnnotationHolder holder) {
    GoSpecCheckerUtil.checkAssignmentCountMismatch(varSpec, left, right, holder);
  }
}
