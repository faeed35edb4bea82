// Stand-in for the host: XExecutionStack, the stack of one thread or goroutine.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import javax.swing.Icon;
import java.util.List;

public abstract class XExecutionStack {
  private final String myDisplayName;
  private final Icon myIcon;

  protected XExecutionStack(@NotNull String displayName, @Nullable Icon icon) {
    myDisplayName = displayName;
    myIcon = icon;
  }

  protected XExecutionStack(@NotNull String displayName) {
    this(displayName, null);
  }

  public final @NotNull String getDisplayName() {
    return myDisplayName;
  }

  public final @Nullable Icon getIcon() {
    return myIcon;
  }

  public abstract @Nullable XStackFrame getTopFrame();

  public abstract void computeStackFrames(int firstFrameIndex, @NotNull XStackFrameContainer container);

  /**
   * This container has no errorOccurred, unlike the platform's, which can also be given an error
   * message instead of frames.
   */
  public interface XStackFrameContainer {
    void addStackFrames(@NotNull List<? extends XStackFrame> stackFrames, boolean last);

    boolean isObsolete();
  }
}
