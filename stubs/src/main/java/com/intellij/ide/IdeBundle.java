// Stand-in for the host: the host's IdeBundle message bundle, read from messages/IdeBundle.properties.
package com.intellij.ide;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class IdeBundle {
  private static final String BUNDLE = "messages.IdeBundle";

  private IdeBundle() {
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    // Missing keys throw here, where IntelliJ bundles return a placeholder.
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
