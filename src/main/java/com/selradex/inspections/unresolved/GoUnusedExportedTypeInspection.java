/*
 * Unused-type inspection narrowed to exported type specs declared in package main or in test
 * files, with the search gated by the shared cost check.
 */
package com.selradex.inspections.unresolved;

import com.selradex.execution.testing.GoTestFinder;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoTypeSpec;

import org.jetbrains.annotations.NotNull;

public class GoUnusedExportedTypeInspection extends GoUnusedTypeInspection {
  @Override
  protected boolean canRun(@NotNull GoTypeSpec typeSpec) {
    GoFile file = typeSpec.getContainingFile();
    // Both the file condition and isPublic must hold, e.g. a public type in package util outside a
    // test file gives false.
    return ("main".equals(file.getPackageName()) || GoTestFinder.isTestFile(file)) && typeSpec.isPublic();
  }

  @Override
  protected boolean isCheapEnoughToSearch(@NotNull GoNamedElement o) {
    return GoInspectionUtil.isCheapEnoughToSearch(o);
  }
}
