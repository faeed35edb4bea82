// Stand-in for the host: the platform InputValidatorEx.
package com.intellij.openapi.ui;

public interface InputValidatorEx extends InputValidator {
}
