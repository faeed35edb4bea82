// Stand-in for the host: XStackFrame, one frame of a stack: its position, values and evaluator.
package com.intellij.xdebugger.frame;

import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XStackFrame extends XValueContainer {
  public @Nullable XSourcePosition getSourcePosition() {
    return null;
  }

  public @Nullable XDebuggerEvaluator getEvaluator() {
    return null;
  }

  public @Nullable Object getEqualityObject() {
    return null;
  }

  /** Writes the frame as the frames list shows it: its file and line. */
  public void customizePresentation(@NotNull ColoredTextContainer component) {
    XSourcePosition position = getSourcePosition();
    component.append(position != null ? position.getFile().getName() + ":" + (position.getLine() + 1) : "<frame not available>",
                     SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }
}
