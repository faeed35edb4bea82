// Stand-in for the host: the host's language-core texts (messages/LangCoreBundle.properties).
package com.intellij.lang;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.NotNull;

public final class LangCoreBundle {
  private static final DynamicBundle INSTANCE = new DynamicBundle(LangCoreBundle.class, "messages.LangCoreBundle");

  private LangCoreBundle() {
  }

  @NotNull
  public static String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
