// Stand-in for the host: Factory, makes objects on request.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Factory<T> {
  T create();
}
