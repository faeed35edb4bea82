// Stand-in for the host: ValidationResult, the outcome of checking a setting: OK or an error message.
package com.intellij.facet.ui;

import org.jetbrains.annotations.Nullable;

public final class ValidationResult {
  public static final ValidationResult OK = new ValidationResult(null);

  private final String myErrorMessage;

  public ValidationResult(@Nullable String errorMessage) {
    myErrorMessage = errorMessage;
  }

  public @Nullable String getErrorMessage() {
    return myErrorMessage;
  }

  public boolean isOk() {
    return myErrorMessage == null;
  }
}
