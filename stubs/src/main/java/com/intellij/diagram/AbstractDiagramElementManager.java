// Stand-in for the host: AbstractDiagramElementManager, a diagram element manager.
package com.intellij.diagram;

public abstract class AbstractDiagramElementManager<T> implements DiagramElementManager<T> {
}
