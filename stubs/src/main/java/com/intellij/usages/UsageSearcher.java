// Stand-in for the host: searches usages and hands them to the processor.
package com.intellij.usages;

import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

public interface UsageSearcher {
  void generate(@NotNull Processor<? super Usage> processor);
}
