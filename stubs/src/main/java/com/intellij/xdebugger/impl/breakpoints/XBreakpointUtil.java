// Stand-in for the host: XBreakpointUtil, finds breakpoint types.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class XBreakpointUtil {
  private static final ExtensionPointName<XBreakpointType<?, ?>> BREAKPOINT_TYPES = new ExtensionPointName<>("com.intellij.xdebugger.breakpointType");

  private XBreakpointUtil() {
  }

  public static @Nullable XBreakpointType<?, ?> findType(@NotNull String id) {
    for (XBreakpointType<?, ?> type : BREAKPOINT_TYPES.getExtensionList()) {
      if (id.equals(type.getId())) return type;
    }
    return null;
  }
}
