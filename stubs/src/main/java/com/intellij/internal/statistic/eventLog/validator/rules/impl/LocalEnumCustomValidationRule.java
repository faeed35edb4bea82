// Stand-in for the host: LocalEnumCustomValidationRule, accepts the names of an enum's constants.
package com.intellij.internal.statistic.eventLog.validator.rules.impl;

import com.intellij.internal.statistic.eventLog.validator.ValidationResultType;
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LocalEnumCustomValidationRule extends CustomValidationRule {
  private final String myRuleId;
  private final Class<? extends Enum<?>> myEnumClass;

  protected LocalEnumCustomValidationRule(@NotNull String ruleId, @NotNull Class<? extends Enum<?>> enumClass) {
    myRuleId = ruleId;
    myEnumClass = enumClass;
  }

  @Override
  public boolean acceptRuleId(@Nullable String ruleId) {
    return myRuleId.equals(ruleId);
  }

  @Override
  protected @NotNull ValidationResultType doValidate(@NotNull String data, @NotNull EventContext context) {
    for (Enum<?> constant : myEnumClass.getEnumConstants()) {
      if (constant.name().equals(data)) return ValidationResultType.ACCEPTED;
    }
    return ValidationResultType.REJECTED;
  }
}
