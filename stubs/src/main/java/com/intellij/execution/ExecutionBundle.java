// Stand-in for the host: the host's ExecutionBundle message bundle, read from messages/ExecutionBundle.properties.
package com.intellij.execution;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class ExecutionBundle {
  private static final String BUNDLE = "messages.ExecutionBundle";

  private ExecutionBundle() {
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
