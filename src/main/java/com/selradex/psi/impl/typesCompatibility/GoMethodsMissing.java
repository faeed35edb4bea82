/*
 * Represents a failure to implement an interface that holds a list of method specs. The list is
 * stored by reference as passed, without copying, so the caller and this result share it.
 */
package com.selradex.psi.impl.typesCompatibility;

import com.selradex.psi.GoMethodSpec;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoMethodsMissing extends GoDoesNotImplementInterface {
  @NotNull private final List<GoMethodSpec> myMethods;

  public GoMethodsMissing(@NotNull List<GoMethodSpec> methods) {
    myMethods = methods;
  }

  public @NotNull List<GoMethodSpec> getMethods() {
    return myMethods;
  }
}
