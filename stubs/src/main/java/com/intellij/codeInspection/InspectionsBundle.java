// Stand-in for the host: the host's InspectionsBundle message bundle, read from messages/InspectionsBundle.properties.
package com.intellij.codeInspection;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Formats keyed messages; a missing key throws here, unlike IntelliJ, which gives "!key!".
 */
public final class InspectionsBundle {
  private static final String BUNDLE = "messages.InspectionsBundle";

  private InspectionsBundle() {
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
