// Stand-in for the host: EditorBundle, the host's editor texts (messages/EditorBundle.properties).
package com.intellij.openapi.editor;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class EditorBundle {
  private static final DynamicBundle INSTANCE = new DynamicBundle(EditorBundle.class, "messages.EditorBundle");

  private EditorBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
