// Stand-in for the host: the platform Factory.
package com.intellij.openapi.util;

public interface Factory<T> {
}
