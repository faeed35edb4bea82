package com.selradex.execution.testing;

import com.selradex.execution.testing.frameworks.gobench.GobenchFramework;
import com.selradex.execution.testing.frameworks.gocheck.GocheckFramework;
import com.selradex.execution.testing.frameworks.gotest.GotestFramework;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A way of writing and running Go tests: which functions it runs and the flags of the test
 * binary that select them.
 */
public abstract class GoTestFramework {
  /** The name stored in test configurations and used as the test tree's framework name. */
  @NotNull
  @NonNls
  public abstract String getName();

  /** Whether the file holds tests of this framework. */
  public abstract boolean isAvailableOnFile(@Nullable PsiFile file);

  /** Whether the function is a test this framework runs. */
  public abstract boolean isAvailableOnFunction(@Nullable GoFunctionOrMethodDeclaration function);

  /**
   * The flags of the test binary (without the "test." prefix of go test's own flags written out)
   * that run the tests matching a pattern, e.g. "-test.run" and the pattern; an empty pattern runs
   * all of the framework's tests.
   */
  @NotNull
  public abstract List<String> getPatternParameters(@NotNull String pattern);

  @NotNull
  public static List<GoTestFramework> all() {
    return List.of(GotestFramework.INSTANCE, GocheckFramework.INSTANCE, GobenchFramework.INSTANCE);
  }

  /** The framework of a name, gotest when unknown. */
  @NotNull
  public static GoTestFramework fromName(@Nullable String name) {
    for (GoTestFramework framework : all()) {
      if (framework.getName().equals(name)) return framework;
    }
    return GotestFramework.INSTANCE;
  }
}
