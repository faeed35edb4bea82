/*
 * Holds the settings of the error breakpoint; it has no fields, so getState returns itself and
 * loadState ignores the incoming state.
 */
package com.selradex.dlv.breakpoint;

import com.intellij.util.xmlb.annotations.Property;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Disables the serializer assertion that would otherwise complain about a class with no bound
 * fields.
 */
@Property(assertIfNoBindings = false)
public class DlvErrorBreakpointProperties extends XBreakpointProperties<DlvErrorBreakpointProperties> {
  public DlvErrorBreakpointProperties() {
  }

  @Nullable
  @Override
  public DlvErrorBreakpointProperties getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull DlvErrorBreakpointProperties state) {
  }
}
