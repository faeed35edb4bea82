// Stand-in for the host: CallTreeBuildingData, a named call tree with its renderer.
package com.intellij.profiler.api;

import com.intellij.profiler.DummyCallTreeBuilder;
import com.intellij.profiler.ui.BaseCallStackElementRenderer;
import org.jetbrains.annotations.NotNull;

/**
 * Holds a call tree's name and builder together with its renderer.
 */
public class CallTreeBuildingData<T extends BaseCallStackElement> {
  private final String myName;
  private final BaseCallStackElementRenderer myRenderer;
  private final DummyCallTreeBuilder<T> myBuilder;

  public CallTreeBuildingData(@NotNull String name, @NotNull BaseCallStackElementRenderer renderer, @NotNull DummyCallTreeBuilder<T> builder) {
    myName = name;
    myRenderer = renderer;
    myBuilder = builder;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull DummyCallTreeBuilder<T> getBuilder() {
    return myBuilder;
  }
}
