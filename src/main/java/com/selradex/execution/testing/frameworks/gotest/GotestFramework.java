/*
 * Describes the standard go test runner as a single shared instance. Test files are recognised
 * through GoTestFinder, and only plain functions whose names make them tests, examples or fuzz
 * tests can be run. A name pattern becomes a -test.run argument.
 */
package com.selradex.execution.testing.frameworks.gotest;

import com.selradex.execution.testing.GoTestFinder;
import com.selradex.execution.testing.GoTestFramework;
import com.selradex.execution.testing.GoTestFunctionType;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The testing package of the standard library: Test, Example and Fuzz functions of _test.go files,
 * chosen with -test.run.
 */
public final class GotestFramework extends GoTestFramework {
  /**
   * The constructor is private, so this is the only instance.
   */
  public static final GotestFramework INSTANCE = new GotestFramework();
  public static final String NAME = "gotest";

  private GotestFramework() {
  }

  @NotNull
  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public boolean isAvailableOnFile(@Nullable PsiFile file) {
    return GoTestFinder.isTestFile(file);
  }

  @Override
  public boolean isAvailableOnFunction(@Nullable GoFunctionOrMethodDeclaration function) {
    // Methods are rejected, as is any function outside a test file.
    if (!(function instanceof GoFunctionDeclaration) || !GoTestFinder.isTestFile(function.getContainingFile())) return false;
    GoTestFunctionType type = GoTestFunctionType.fromName(function.getName());
    // Benchmarks, TestMain and functions whose name gives another type are not runnable from here.
    return type == GoTestFunctionType.TEST || type == GoTestFunctionType.EXAMPLE || type == GoTestFunctionType.FUZZ;
  }

  @NotNull
  @Override
  public List<String> getPatternParameters(@NotNull String pattern) {
    // An empty pattern adds no arguments; "^TestFoo$" gives ["-test.run", "^TestFoo$"].
    return pattern.isEmpty() ? List.of() : List.of("-test.run", pattern);
  }
}
