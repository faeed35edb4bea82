/*
 * Tags a lookup element with the id of the insert handler it runs, and reads that tag back. The
 * tag is stored in the element's user data under one private key, so getHandlerId returns whatever
 * addHandlerId last put there.
 */
package com.selradex.completion;

import com.selradex.statistics.GoCompletionUsageCollector;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Features of Go completion items that ranking can read: which insert handler an item runs.
 */
public final class GoMLCompletionFeatures {
  private static final Key<GoCompletionUsageCollector.HandlerId> HANDLER_ID = Key.create("go.completion.handler.id");

  private GoMLCompletionFeatures() {
  }

  public static void addHandlerId(@NotNull LookupElement element, @NotNull GoCompletionUsageCollector.HandlerId handlerId) {
    element.putUserData(HANDLER_ID, handlerId);
  }

  @Nullable
  public static GoCompletionUsageCollector.HandlerId getHandlerId(@NotNull LookupElement element) {
    // Null for an element that was never tagged.
    return element.getUserData(HANDLER_ID);
  }
}
