// Stand-in for the host: the host's FindBundle message bundle, read from messages/FindBundle.properties.
package com.intellij.find;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class FindBundle {
  private static final String BUNDLE = "messages.FindBundle";

  private FindBundle() {
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
