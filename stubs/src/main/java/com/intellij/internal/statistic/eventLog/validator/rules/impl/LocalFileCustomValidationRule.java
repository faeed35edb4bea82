// Stand-in for the host: LocalFileCustomValidationRule, accepts the values listed (one a line) in a resource file.
package com.intellij.internal.statistic.eventLog.validator.rules.impl;

import com.intellij.internal.statistic.eventLog.validator.ValidationResultType;
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LocalFileCustomValidationRule extends CustomValidationRule {
  private final String myRuleId;
  private final Class<?> myResourceHolder;
  private final String myPath;
  private Set<String> myValues;

  protected LocalFileCustomValidationRule(@NotNull String ruleId, @NotNull Class<?> resourceHolder, @NotNull String path) {
    myRuleId = ruleId;
    myResourceHolder = resourceHolder;
    myPath = path;
  }

  @Override
  public boolean acceptRuleId(@Nullable String ruleId) {
    return myRuleId.equals(ruleId);
  }

  /**
   * This stub checks only the listed values, while the platform's rule first accepts the
   * third-party placeholder value.
   */
  @Override
  protected @NotNull ValidationResultType doValidate(@NotNull String data, @NotNull EventContext context) {
    return values().contains(data) ? ValidationResultType.ACCEPTED : ValidationResultType.REJECTED;
  }

  private synchronized @NotNull Set<String> values() {
    if (myValues == null) {
      myValues = new HashSet<>();
      try (InputStream in = myResourceHolder.getResourceAsStream(myPath)) {
        if (in != null) {
          BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
          for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (!line.isBlank()) myValues.add(line.trim());
          }
        }
      }
      catch (IOException ignored) {
        // an unreadable list accepts nothing
      }
    }
    return myValues;
  }
}
