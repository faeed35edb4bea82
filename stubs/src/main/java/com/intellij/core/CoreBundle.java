// Stand-in for the host: the host's CoreBundle message bundle, read from messages/CoreBundle.properties.
package com.intellij.core;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Formats keyed messages; a missing key throws here, where IntelliJ gives "!key!".
 */
public final class CoreBundle {
  private static final String BUNDLE = "messages.CoreBundle";

  private CoreBundle() {
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
