// Stand-in for the host: CommonBundle, the host's common texts (messages/CommonBundle.properties).
package com.intellij;

import org.jetbrains.annotations.NotNull;

public final class CommonBundle {
  private static final DynamicBundle INSTANCE = new DynamicBundle(CommonBundle.class, "messages.CommonBundle");

  private CommonBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull String getErrorTitle() {
    return message("title.error");
  }
}
