/*
 * A message that holds a bundle key and its arguments and formats them only when toString() is
 * called. Equality and the hash are based on that key and those arguments, never on the formatted
 * text.
 */
package com.selradex.inspections.core;

import com.selradex.i18n.GoBundle;

import java.util.Arrays;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * A message read from GoBundle; the bundle key is its id, the text is looked up when it is shown.
 */
public final class GoInspectionMessageWithI18n implements GoInspectionMessage {
  private final String myKey;
  /**
   * The array passed in is stored as it is.
   */
  private final Object[] myParams;

  private GoInspectionMessageWithI18n(@NotNull String key, Object @NotNull ... params) {
    myKey = key;
    myParams = params;
  }

  @NotNull
  @Contract(pure = true)
  public static GoInspectionMessageWithI18n message(@NotNull @PropertyKey(resourceBundle = GoBundle.BUNDLE) String key,
                                                    Object @NotNull ... params) {
    return new GoInspectionMessageWithI18n(key, params);
  }

  @NotNull
  @Override
  public String getId() {
    // Never null here, so collectStatistics always counts these messages.
    return myKey;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof GoInspectionMessageWithI18n)) return false;
    GoInspectionMessageWithI18n other = (GoInspectionMessageWithI18n)o;
    // Arguments are compared element by element, so message("k", 1) equals another message("k",
    // 1).
    return myKey.equals(other.myKey) && Arrays.equals(myParams, other.myParams);
  }

  @Override
  public int hashCode() {
    // Uses the same key and the same element-wise argument hash as equals, so equal messages
    // always get equal hashes.
    return 31 * myKey.hashCode() + Arrays.hashCode(myParams);
  }

  @NotNull
  @Override
  public String toString() {
    // Formatted again on every call; nothing is cached.
    return GoBundle.message(myKey, myParams);
  }
}
