// Stand-in for the host: BaseDiagramProvider, a diagram provider.
package com.intellij.diagram;

public abstract class BaseDiagramProvider<T> extends DiagramProvider<T> {
}
