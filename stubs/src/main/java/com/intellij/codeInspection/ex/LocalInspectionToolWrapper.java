// Stand-in for the host: holds one local inspection for the inspection engine.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.LocalInspectionTool;

import org.jetbrains.annotations.NotNull;

public class LocalInspectionToolWrapper {
  private final LocalInspectionTool myTool;

  public LocalInspectionToolWrapper(@NotNull LocalInspectionTool tool) {
    myTool = tool;
  }

  public @NotNull LocalInspectionTool getTool() {
    return myTool;
  }

  public @NotNull String getShortName() {
    return myTool.getShortName();
  }
}
