// Stand-in for the host: the platform GenericLineWrapPositionStrategy.
package com.intellij.openapi.editor;

public class GenericLineWrapPositionStrategy {
}
