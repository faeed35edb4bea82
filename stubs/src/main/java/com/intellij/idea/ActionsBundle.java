// Stand-in for the host: the host's ActionsBundle message bundle, read from messages/ActionsBundle.properties.
package com.intellij.idea;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Looks the key up in messages.ActionsBundle and runs MessageFormat only when parameters are
 * given.
 */
public final class ActionsBundle {
  private static final String BUNDLE = "messages.ActionsBundle";

  private ActionsBundle() {
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
