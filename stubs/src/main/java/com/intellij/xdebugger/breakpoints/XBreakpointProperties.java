// Stand-in for the host: XBreakpointProperties, the stored settings of a breakpoint of some type.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.components.PersistentStateComponent;

public abstract class XBreakpointProperties<T> implements PersistentStateComponent<T> {
}
