package com.selradex.completion;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.util.CommonProcessors;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the accepted items, checking for cancellation before each one so that a long index walk
 * can be stopped.
 */
public class CancellableCollectProcessor<T> extends CommonProcessors.CollectProcessor<T> {
  public CancellableCollectProcessor(@NotNull Collection<T> collection) {
    super(collection);
  }

  @Override
  public boolean process(T t) {
    ProgressManager.checkCanceled();
    return super.process(t);
  }
}
