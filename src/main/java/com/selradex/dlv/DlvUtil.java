/*
 * Static helpers over debugger data that resolve the session's module, decode a variable's
 * children as bytes, find a variable by name and read the current position. currentFunctionName
 * builds on getCurrentLocation, so both yield null when the state has no current goroutine or that
 * goroutine has no location.
 */
package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.module.Module;
import com.intellij.xdebugger.XDebugSession;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DlvUtil {
  @Nullable
  static Module getModule(@NotNull XDebugSession session) {
    RunProfile profile = session.getRunProfile();
    return profile instanceof ModuleBasedConfiguration ? ((ModuleBasedConfiguration)profile).getConfigurationModule().getModule() : null;
  }

  /**
   * Each child's value must parse as a decimal int, which is then cast to byte, so "255" becomes
   * -1; one unparsable child makes the whole result null rather than partial.
   */
  static byte @Nullable [] readBytes(@NotNull DlvApi.Variable var) {
    try {
      byte[] result = new byte[var.children.length];
      for (int i = 0; i < var.children.length; i++) {
        DlvApi.Variable child = var.children[i];
        result[i] = (byte)Integer.parseInt(child.value);
      }
      return result;
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  @Nullable
  static DlvApi.Variable getByName(DlvApi.Variable[] vars, @NotNull @NonNls String name) {
    // Returns the first match in array order, so later variables with a duplicate name are never
    // reached.
    for (DlvApi.Variable var : vars) {
      if (name.equals(var.name)) {
        return var;
      }
    }
    return null;
  }

  @Nullable
  static String currentFunctionName(@NotNull DlvApi.DebuggerState s) {
    DlvApi.Location loc = getCurrentLocation(s);
    return loc != null ? loc.name() : null;
  }

  @Nullable
  static DlvApi.Location getCurrentLocation(@NotNull DlvApi.DebuggerState s) {
    DlvApi.Goroutine goroutine = s.currentGoroutine;
    return goroutine != null ? goroutine.currentLoc : null;
  }
}
