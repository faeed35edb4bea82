// Stand-in for the host: CustomValidationRule, decides whether a recorded value may be sent.
package com.intellij.internal.statistic.eventLog.validator.rules.impl;

import com.intellij.internal.statistic.eventLog.validator.ValidationResultType;
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CustomValidationRule {
  public abstract boolean acceptRuleId(@Nullable String ruleId);

  protected abstract @NotNull ValidationResultType doValidate(@NotNull String data, @NotNull EventContext context);
}
