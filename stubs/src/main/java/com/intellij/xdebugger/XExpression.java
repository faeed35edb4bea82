// Stand-in for the host: XExpression, an expression typed into the debugger.
package com.intellij.xdebugger;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XExpression {
  @NotNull String getExpression();

  @Nullable Language getLanguage();
}
