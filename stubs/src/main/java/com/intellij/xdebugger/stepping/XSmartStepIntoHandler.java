// Stand-in for the host: XSmartStepIntoHandler, finds the calls on a line that a smart step into may enter.
package com.intellij.xdebugger.stepping;

import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XSuspendContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.List;

public abstract class XSmartStepIntoHandler<V extends XSmartStepIntoVariant> {
  public abstract @NotNull List<V> computeSmartStepVariants(@NotNull XSourcePosition position);

  public abstract void startStepInto(@NotNull V variant, @Nullable XSuspendContext context);

  public abstract String getPopupTitle(@NotNull XSourcePosition position);
}
