// Stand-in for the host: BaseCallStackElementRenderer, writes call stack frames as text.
package com.intellij.profiler.ui;

public abstract class BaseCallStackElementRenderer {
}
