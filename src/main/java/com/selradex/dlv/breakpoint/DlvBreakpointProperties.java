/*
 * Holds the settings of a Go line breakpoint; it has no fields, so getState returns the instance
 * itself and loadState has nothing to copy.
 */
package com.selradex.dlv.breakpoint;

import com.intellij.util.xmlb.annotations.Property;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * assertIfNoBindings = false lets the XML serializer accept this class even though it has no bound
 * fields.
 */
@Property(assertIfNoBindings = false)
public class DlvBreakpointProperties extends XBreakpointProperties<DlvBreakpointProperties> {

  public DlvBreakpointProperties() {
  }

  @Nullable
  @Override
  public DlvBreakpointProperties getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull DlvBreakpointProperties state) {
  }
}
