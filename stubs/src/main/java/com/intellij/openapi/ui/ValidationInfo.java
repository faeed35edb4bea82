// Stand-in for the host: the platform ValidationInfo.
package com.intellij.openapi.ui;

public final class ValidationInfo {
}
