// Stand-in for the host: DynamicBundle, a message bundle in the language the host runs in.
package com.intellij;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class DynamicBundle extends AbstractBundle {
  public DynamicBundle(@NotNull Class<?> bundleClass, @NotNull String pathToBundle) {
    super(bundleClass, pathToBundle);
  }

  public DynamicBundle(@NotNull String pathToBundle) {
    super(pathToBundle);
  }

  public static @NotNull Locale getLocale() {
    return Locale.getDefault();
  }
}
