// Stand-in for the host: ValidationResultType, the verdict of a statistics validation rule.
package com.intellij.internal.statistic.eventLog.validator;

public enum ValidationResultType {
  ACCEPTED, REJECTED, THIRD_PARTY
}
