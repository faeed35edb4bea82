// Stand-in for the host: InputValidatorEx, an InputValidator that explains what is wrong.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.Nullable;

public interface InputValidatorEx extends InputValidator {
  @Nullable String getErrorText(String inputString);
}
