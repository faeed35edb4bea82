// Stand-in for the host: the host's CommonQuickFixBundle message bundle, read from messages/CommonQuickFixBundle.properties.
package com.intellij.codeInspection;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class CommonQuickFixBundle {
  private static final String BUNDLE = "messages.CommonQuickFixBundle";

  private CommonQuickFixBundle() {
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
