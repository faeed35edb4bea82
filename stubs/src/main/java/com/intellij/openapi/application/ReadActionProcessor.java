// Stand-in for the host: ReadActionProcessor, a processor whose work runs in a read action.
package com.intellij.openapi.application;

import com.intellij.openapi.util.Computable;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

public abstract class ReadActionProcessor<T> implements Processor<T> {
  @Override
  public boolean process(T t) {
    return ApplicationManager.getApplication().runReadAction((Computable<Boolean>)() -> processInReadAction(t));
  }

  public abstract boolean processInReadAction(@NotNull T t);
}
