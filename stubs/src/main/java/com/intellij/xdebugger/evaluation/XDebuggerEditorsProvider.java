// Stand-in for the host: XDebuggerEditorsProvider, what the debugger's expression editors are made of.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;

public abstract class XDebuggerEditorsProvider {
  public abstract @NotNull FileType getFileType();
}
