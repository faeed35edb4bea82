// Stand-in for the host: RunTargetsEnabled, whether runs go through run targets (the "run.targets" registry key).
package com.intellij.execution.target;

import com.intellij.openapi.util.registry.Registry;

public final class RunTargetsEnabled {
  private RunTargetsEnabled() {
  }

  public static boolean get() {
    return Registry.is("run.targets", true);
  }
}
