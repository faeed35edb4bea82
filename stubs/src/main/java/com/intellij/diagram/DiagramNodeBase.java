// Stand-in for the host: DiagramNodeBase, a diagram node that knows its provider.
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

public abstract class DiagramNodeBase<T> implements DiagramNode<T> {
  private final DiagramProvider<T> myProvider;

  protected DiagramNodeBase(@NotNull DiagramProvider<T> provider) {
    myProvider = provider;
  }
}
