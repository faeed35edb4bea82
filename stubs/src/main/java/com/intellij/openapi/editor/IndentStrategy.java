// Stand-in for the host: the platform IndentStrategy.
package com.intellij.openapi.editor;

public interface IndentStrategy {
}
