// Stand-in for the host: the host's CodeInsightBundle message bundle, read from messages/CodeInsightBundle.properties.
package com.intellij.codeInsight;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class CodeInsightBundle {
  private static final String BUNDLE = "messages.CodeInsightBundle";

  private CodeInsightBundle() {
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    // A missing key throws MissingResourceException here; the host's bundle does not throw.
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
