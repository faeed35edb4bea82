// Stand-in for the host: the platform TextComponentAccessors.
package com.intellij.openapi.ui;

public final class TextComponentAccessors {
}
