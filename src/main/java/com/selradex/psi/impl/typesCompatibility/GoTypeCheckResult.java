/*
 * Root of the type-check result hierarchy, where the subclass chosen tells the outcome. Any result
 * can carry an optional expected type that is attached after construction.
 */
package com.selradex.psi.impl.typesCompatibility;

import com.selradex.psi.impl.expectedTypes.GoExpectedType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoTypeCheckResult {
  @Nullable private GoExpectedType myExpectedType;

  @Nullable
  public GoExpectedType getExpectedType() {
    return myExpectedType;
  }

  public void setExpectedType(@NotNull GoExpectedType expectedType) {
    myExpectedType = expectedType;
  }

  /**
   * True gives a GoTypesCompatible and false gives the plain failure result, with no detail and no
   * expected type set.
   */
  @NotNull
  public static GoTypeCheckResult of(boolean compatible) {
    return compatible ? new GoTypesCompatible() : new GoTypesNotCompatible();
  }
}
