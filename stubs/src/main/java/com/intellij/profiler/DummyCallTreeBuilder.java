// Stand-in for the host: DummyCallTreeBuilder, sums sampled stacks into a call tree.
package com.intellij.profiler;

import com.intellij.profiler.api.BaseCallStackElement;
import com.intellij.profiler.api.DefaultMetric;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DummyCallTreeBuilder<T extends BaseCallStackElement> {
  private final Map<Object, Node<T>> myThreads = new LinkedHashMap<>();
  private DefaultMetric myMetric;

  public void setMetric(@NotNull DefaultMetric metric) {
    myMetric = metric;
  }

  public @Nullable DefaultMetric getMetric() {
    return myMetric;
  }

  /** Adds the value to each frame of the stack (outermost first) under the thread's root. */
  public void addStack(@NotNull Object thread, @NotNull List<? extends T> stack, long value) {
    Node<T> node = myThreads.computeIfAbsent(thread, t -> new Node<>(null));
    node.value += value;
    for (T frame : stack) {
      node = node.children.computeIfAbsent(frame, Node::new);
      node.value += value;
    }
  }

  /** The call tree of a thread, or null if no stack was added for it. */
  public @Nullable Node<T> getTree(@NotNull Object thread) {
    return myThreads.get(thread);
  }

  public static final class Node<T> {
    public final T element;
    public long value;
    public final Map<T, Node<T>> children = new LinkedHashMap<>();

    Node(@Nullable T element) {
      this.element = element;
    }
  }
}
