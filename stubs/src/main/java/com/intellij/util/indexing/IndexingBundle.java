// Stand-in for the host: the host's IndexingBundle message bundle, read from messages/IndexingBundle.properties.
package com.intellij.util.indexing;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class IndexingBundle {
  private static final String BUNDLE = "messages.IndexingBundle";

  private IndexingBundle() {
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
