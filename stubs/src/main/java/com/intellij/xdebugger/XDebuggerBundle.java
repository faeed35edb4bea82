// Stand-in for the host: the host's XDebuggerBundle message bundle, read from messages/XDebuggerBundle.properties.
package com.intellij.xdebugger;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class XDebuggerBundle {
  private static final String BUNDLE = "messages.XDebuggerBundle";

  private XDebuggerBundle() {
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
