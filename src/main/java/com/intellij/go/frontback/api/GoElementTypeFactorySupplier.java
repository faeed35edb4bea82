/*
 * Service contract that may supply a function mapping a name to an element type, or null.
 */
package com.intellij.go.frontback.api;

import com.intellij.psi.tree.IElementType;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public interface GoElementTypeFactorySupplier {

  @Nullable
  Function<String, IElementType> getElementTypeFactory();
}
