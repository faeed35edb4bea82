// Stand-in for the host: the host's UsageViewBundle message bundle, read from messages/UsageViewBundle.properties.
package com.intellij.usageView;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class UsageViewBundle {
  private static final String BUNDLE = "messages.UsageViewBundle";

  private UsageViewBundle() {
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
