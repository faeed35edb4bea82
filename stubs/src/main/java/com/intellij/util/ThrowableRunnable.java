// Stand-in for the host: ThrowableRunnable, a runnable that may throw a checked exception.
package com.intellij.util;

@FunctionalInterface
public interface ThrowableRunnable<T extends Throwable> {
  void run() throws T;
}
