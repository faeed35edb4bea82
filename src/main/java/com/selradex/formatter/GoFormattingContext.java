/*
 * Bundles what a formatting pass needs into one object: the common and Go-specific code style
 * settings taken from the given CodeStyleSettings, the version-dependent formatting rules, the
 * spacing builder, the dependent line-feed rules, and a cache of binary-expression walk results.
 * Everything is fixed at construction except the cache, which is filled through
 * setCachedWalkBinaryResult and read through getCachedWalkBinaryResult.
 */
package com.selradex.formatter;

import com.selradex.GoLanguage;
import com.selradex.formatter.settings.GoCodeStyleSettings;
import com.selradex.psi.GoBinaryExpr;
import com.intellij.formatting.SpacingBuilder;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFormattingContext {
  private final CommonCodeStyleSettings myCommonCodeStyleSettings;
  private final GoCodeStyleSettings myGoCodeStyleSettings;
  private final GoFormattingRules myFormattingRules;
  private final SpacingBuilder mySpacingBuilder;
  private final List<GoDependentLFSpacingSettings> myDependentLFSpacingSettings;

  /**
   * The cache is a plain HashMap keyed by the expression, so lookups follow GoBinaryExpr equality.
   * No code here removes entries, so the map only grows for the life of this context.
   */
  private final Map<GoBinaryExpr, GoFormatterUtil.WalkBinaryResult> myWalkBinaryResultCache = new HashMap<>();

  public GoFormattingContext(@NotNull CodeStyleSettings codeStyleSettings,
                             @NotNull GoFormattingRules formattingRules,
                             @NotNull SpacingBuilder spacingBuilder,
                             @NotNull List<GoDependentLFSpacingSettings> dependentLFSpacingSettings) {
    // Common settings are looked up for GoLanguage.INSTANCE, so these are the Go-language entries
    // of the given settings.
    myCommonCodeStyleSettings = codeStyleSettings.getCommonSettings(GoLanguage.INSTANCE);
    myGoCodeStyleSettings = codeStyleSettings.getCustomSettings(GoCodeStyleSettings.class);
    myFormattingRules = formattingRules;
    mySpacingBuilder = spacingBuilder;
    myDependentLFSpacingSettings = dependentLFSpacingSettings;
  }

  public CommonCodeStyleSettings getCommonCodeStyleSettings() {
    return myCommonCodeStyleSettings;
  }

  public GoCodeStyleSettings getGoCodeStyleSettings() {
    return myGoCodeStyleSettings;
  }

  @NotNull
  public GoFormattingRules getFormattingRules() {
    return myFormattingRules;
  }

  @NotNull
  public SpacingBuilder getSpacingBuilder() {
    return mySpacingBuilder;
  }

  public @NotNull List<GoDependentLFSpacingSettings> getDependentLFSpacingSettings() {
    return myDependentLFSpacingSettings;
  }

  /**
   * Returns null when no result has been stored for expr.
   */
  public @Nullable GoFormatterUtil.WalkBinaryResult getCachedWalkBinaryResult(@NotNull GoBinaryExpr expr) {
    return myWalkBinaryResultCache.get(expr);
  }

  /**
   * A second call for the same expr replaces the earlier result.
   */
  public void setCachedWalkBinaryResult(@NotNull GoBinaryExpr expr, @NotNull GoFormatterUtil.WalkBinaryResult result) {
    myWalkBinaryResultCache.put(expr, result);
  }
}
