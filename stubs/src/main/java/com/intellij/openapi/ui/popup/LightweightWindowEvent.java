// Stand-in for the host: LightweightWindowEvent, a popup or balloon was shown or closed.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;

public class LightweightWindowEvent {
  private final Object mySource;
  private final boolean myOk;

  public LightweightWindowEvent(@NotNull Object source, boolean ok) {
    mySource = source;
    myOk = ok;
  }

  public @NotNull Object getSource() {
    return mySource;
  }
}
