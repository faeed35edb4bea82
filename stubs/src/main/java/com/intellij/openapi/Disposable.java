// Stand-in for the host: Disposable, an object that releases its resources when disposed.
package com.intellij.openapi;

@FunctionalInterface
public interface Disposable {
  void dispose();
}
