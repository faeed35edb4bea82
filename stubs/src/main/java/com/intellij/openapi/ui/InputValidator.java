// Stand-in for the host: the platform InputValidator.
package com.intellij.openapi.ui;

public interface InputValidator {
}
