/*
 * Holds one GoCodeInsightSettings instance so the settings form can read and write it through the
 * single object passed to reset, isModified and apply.
 */
package com.selradex.configuration;

import com.selradex.codeInsight.GoCodeInsightSettings;

import org.jetbrains.annotations.NotNull;

class GoCommonSettings {
  @NotNull private final GoCodeInsightSettings myCodeInsightSettings;

  GoCommonSettings(@NotNull GoCodeInsightSettings codeInsightSettings) {
    myCodeInsightSettings = codeInsightSettings;
  }

  @NotNull
  public GoCodeInsightSettings codeInsightSettings() {
    return myCodeInsightSettings;
  }
}
