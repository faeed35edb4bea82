// Stand-in for the host: whether a completion item that is the only match is inserted without asking.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;

public enum AutoCompletionPolicy {
  SETTINGS_DEPENDENT,
  NEVER_AUTOCOMPLETE,
  ALWAYS_AUTOCOMPLETE,
  GIVE_CHANCE_TO_OVERWRITE;

  /** The element with this policy. */
  public @NotNull LookupElement applyPolicy(@NotNull LookupElement element) {
    AutoCompletionPolicy policy = this;
    return new LookupElementDecorator<LookupElement>(element) {
      @Override
      public @NotNull AutoCompletionPolicy getAutoCompletionPolicy() {
        return policy;
      }
    };
  }
}
