// Stand-in for the host: the platform Pass.
package com.intellij.openapi.util;

public abstract class Pass<T> implements java.util.function.Consumer<T> {
}
