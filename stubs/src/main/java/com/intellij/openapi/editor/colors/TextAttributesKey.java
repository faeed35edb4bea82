// Stand-in for the host: TextAttributesKey, the name of a highlighting style (with a fallback style).
package com.intellij.openapi.editor.colors;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextAttributesKey implements Comparable<TextAttributesKey> {
  public static final TextAttributesKey[] EMPTY_ARRAY = new TextAttributesKey[0];
  private static final Map<String, TextAttributesKey> ourRegistry = new ConcurrentHashMap<>();

  private final String myExternalName;
  private final TextAttributesKey myFallbackAttributeKey;

  private TextAttributesKey(@NotNull String externalName, @Nullable TextAttributesKey fallbackAttributeKey) {
    myExternalName = externalName;
    myFallbackAttributeKey = fallbackAttributeKey;
  }

  /** The key of that name; one key object stands for each name. */
  public static @NotNull TextAttributesKey createTextAttributesKey(@NotNull String externalName) {
    return ourRegistry.computeIfAbsent(externalName, name -> new TextAttributesKey(name, null));
  }

  public static @NotNull TextAttributesKey createTextAttributesKey(@NotNull String externalName,
                                                                   @Nullable TextAttributesKey fallbackAttributeKey) {
    return ourRegistry.computeIfAbsent(externalName, name -> new TextAttributesKey(name, fallbackAttributeKey));
  }

  public @NotNull String getExternalName() {
    return myExternalName;
  }

  @Override
  public int compareTo(@NotNull TextAttributesKey key) {
    return myExternalName.compareTo(key.myExternalName);
  }

  @Override
  public String toString() {
    return myExternalName;
  }
}
