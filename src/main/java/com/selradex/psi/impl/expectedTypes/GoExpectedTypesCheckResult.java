/*
 * Wraps the failures from checking a type against expected types; an empty list means compatible.
 * When assertions are enabled, the constructor checks that every entry is a GoTypesNotCompatible.
 * notCompatible builds a single failure that has no expected type attached.
 */
package com.selradex.psi.impl.expectedTypes;

import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult;
import com.selradex.psi.impl.typesCompatibility.GoTypesNotCompatible;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoExpectedTypesCheckResult {
  public static final GoExpectedTypesCheckResult NO_PROBLEMS = new GoExpectedTypesCheckResult(ContainerUtil.emptyList());

  @NotNull
  private final List<GoTypeCheckResult> myProblems;

  public GoExpectedTypesCheckResult(@NotNull List<GoTypeCheckResult> problems) {
    assert ContainerUtil.all(problems, p -> p instanceof GoTypesNotCompatible);
    myProblems = problems;
  }

  @NotNull
  public List<GoTypeCheckResult> getProblems() {
    return myProblems;
  }

  @NotNull
  public static GoExpectedTypesCheckResult notCompatible() {
    return new GoExpectedTypesCheckResult(Collections.singletonList(new GoTypesNotCompatible()));
  }
}
