/*
 * Unused-function inspection narrowed to exported functions, with the search gated by the shared
 * cost check.
 */
package com.selradex.inspections.unresolved;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoNamedElement;

import org.jetbrains.annotations.NotNull;

public class GoUnusedExportedFunctionInspection extends GoUnusedFunctionInspection {
  @Override
  protected boolean canRun(@NotNull GoFunctionDeclaration function) {
    return function.isPublic();
  }

  @Override
  protected boolean isCheapEnoughToSearch(GoNamedElement o) {
    // Delegates to the same shared cost test as the exported-type inspection.
    return GoInspectionUtil.isCheapEnoughToSearch(o);
  }
}
