/*
 * Holds group keys that integrators can return from getToolGroup so they are grouped together.
 */
package com.selradex.tools;

import org.jetbrains.annotations.NotNull;

public final class GoCommonExternalToolGroups {
  @NotNull
  public static final String DEPENDENCY_MANAGEMENT = "go.dependency.management";
}
