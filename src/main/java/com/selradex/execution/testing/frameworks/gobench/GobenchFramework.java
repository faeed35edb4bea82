/*
 * Defines the gobench framework as a singleton. Its tests are plain functions in test files whose
 * names classify as Benchmark, and its flags select them with -test.bench while -test.run "^$"
 * matches no test, which keeps ordinary tests from running.
 */
package com.selradex.execution.testing.frameworks.gobench;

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
 * Benchmarks of the testing package: Benchmark functions, chosen with -test.bench while
 * -test.run "^$" keeps the tests from running.
 */
public final class GobenchFramework extends GoTestFramework {
  public static final GobenchFramework INSTANCE = new GobenchFramework();
  public static final String NAME = "gobench";

  private GobenchFramework() {
  }

  @NotNull
  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public boolean isAvailableOnFile(@Nullable PsiFile file) {
    // Any test file qualifies here; isAvailableOnFunction is what narrows the choice to
    // benchmarks.
    return GoTestFinder.isTestFile(file);
  }

  @Override
  public boolean isAvailableOnFunction(@Nullable GoFunctionOrMethodDeclaration function) {
    // Methods are excluded, and fromName accepts "BenchmarkX" and "Benchmark_x" but not
    // "Benchmarkx".
    return function instanceof GoFunctionDeclaration && GoTestFinder.isTestFile(function.getContainingFile()) &&
           GoTestFunctionType.fromName(function.getName()) == GoTestFunctionType.BENCHMARK;
  }

  @NotNull
  @Override
  public List<String> getPatternParameters(@NotNull String pattern) {
    // -test.bench takes no benchmark when empty: "." takes them all.
    return List.of("-test.run", "^$", "-test.bench", pattern.isEmpty() ? "." : pattern);
  }
}
