// Stand-in for the host: the platform ComponentValidator.
package com.intellij.openapi.ui;

public class ComponentValidator {
}
