// Stand-in for the host: Pass, a callback that receives one value.
package com.intellij.openapi.util;

import java.util.function.Consumer;

public abstract class Pass<T> implements Consumer<T> {
  public abstract void pass(T t);

  @Override
  public void accept(T t) {
    pass(t);
  }
}
