// Stand-in for the host: remembers the options of the last "reformat code" run.
package com.intellij.codeInsight.actions;

import com.intellij.ide.util.PropertiesComponent;

import org.jetbrains.annotations.NotNull;

public class LastRunReformatCodeOptionsProvider {
  private static final String OPTIMIZE_IMPORTS_KEY = "LayoutCode.optimizeImports";
  private static final String CODE_CLEANUP_KEY = "LayoutCode.codeCleanup";

  private final PropertiesComponent myPropertiesComponent;

  public LastRunReformatCodeOptionsProvider(@NotNull PropertiesComponent propertiesComponent) {
    myPropertiesComponent = propertiesComponent;
  }

  public void saveOptimizeImportsState(boolean state) {
    myPropertiesComponent.setValue(OPTIMIZE_IMPORTS_KEY, Boolean.toString(state));
  }

  public void saveCodeCleanupState(boolean state) {
    myPropertiesComponent.setValue(CODE_CLEANUP_KEY, Boolean.toString(state));
  }
}
