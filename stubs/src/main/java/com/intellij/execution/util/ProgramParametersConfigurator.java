// Stand-in for the host: ProgramParametersConfigurator, expands macros in program parameters.
package com.intellij.execution.util;

import org.jetbrains.annotations.Nullable;

public class ProgramParametersConfigurator {
  /** No macros are known without a screen and a data context, so the text is returned as it is. */
  public static String expandMacros(@Nullable String path) {
    return path;
  }
}
