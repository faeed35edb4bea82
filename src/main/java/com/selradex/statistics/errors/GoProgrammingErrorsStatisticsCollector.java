/*
 * Logs Go compilation errors, runtime errors and inspection problems to the IDE's feature-usage
 * counter log under one event group. It also supplies the custom validation rules that decide
 * which logged values are accepted. Compilation and runtime reports first reduce raw messages to
 * dictionary keys on a pooled thread. They then log one event per key while holding a lock that is
 * kept separately for each kind of error. The validation rules accept a compilation or runtime
 * value only when it is a key of the matching dictionary, and an inspection message only when its
 * escaped form is in the whitelist set.
 */
package com.selradex.statistics.errors;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.internal.statistic.eventLog.StatisticsEventEscaper;
import com.intellij.internal.statistic.eventLog.validator.ValidationResultType;
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext;
import com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule;
import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoProgrammingErrorsStatisticsCollector {
  /**
   * Shared group id for all three event kinds logged here.
   */
  private static final String GROUP_ID = "go.programming.errors";

  private static final String COMPILATION_ERROR = "compilation.error.detected";
  private static final String COMPILATION_ERROR_MESSAGE = "compilation_error_message";
  /**
   * Guards only compilation reports, so the events of one compilation report are logged together
   * and are not mixed with those of a concurrent one. Runtime reports use their own lock and may
   * log at the same time.
   */
  private static final Object ourCompilationErrorsStatsLock = new Object(); // use such lock to synchronize error reports

  private static final String RUNTIME_ERROR = "runtime.error.detected";
  private static final String RUNTIME_ERROR_MESSAGE = "runtime_error_message";
  private static final Object ourRuntimeErrorsStatsLock = new Object(); // use such lock to synchronize error reports

  public static final String INSPECTION_FOUND_PROBLEM = "inspection.found.problem";
  /**
   * Each data key here doubles as a rule id: each validation rule below accepts exactly one of
   * them in acceptRuleId.
   */
  public static final String INSPECTION_PROBLEM_MESSAGE = "inspection_problem_message";

  public static void reportCompilationErrors(@NotNull Project project, @NotNull List<String> errorMessages) {
    // The dictionary is fetched on the calling thread and captured by the pooled task, which uses
    // this reference for its matching.
    GoErrorRegexDictionary errorsDictionary =
      GoStatisticsWhiteListsService.getInstance().getCompilationErrorsDictionary();

    reportErrors(project, errorMessages, errorsDictionary, ourCompilationErrorsStatsLock, COMPILATION_ERROR, COMPILATION_ERROR_MESSAGE);
  }

  /**
   * Program output lines are passed in whole. Lines that match no runtime pattern yield no key and
   * are not logged.
   */
  public static void reportRuntimeErrors(@NotNull Project project, @NotNull List<String> programOutput) {
    GoErrorRegexDictionary errorsDictionary =
      GoStatisticsWhiteListsService.getInstance().getRuntimeErrorsDictionary();

    reportErrors(project, programOutput, errorsDictionary, ourRuntimeErrorsStatsLock, RUNTIME_ERROR, RUNTIME_ERROR_MESSAGE);
  }

  public static void reportInspectionProblem(@NotNull Project project, @NotNull String problemMessage) {
    // The message is logged as given, with no dictionary mapping. Acceptance is left to
    // InspectionProblemMessageValidationRule.
    FUCounterUsageLogger.getInstance().logEvent(project, GROUP_ID, INSPECTION_FOUND_PROBLEM,
      new FeatureUsageData().addData(INSPECTION_PROBLEM_MESSAGE, problemMessage)
    );
  }

  private static void reportErrors(final @NotNull Project project, @NotNull List<String> rawOutput,
                                   @NotNull GoErrorRegexDictionary errorsDictionary,
                                   @NotNull final Object reportLock,
                                   @NotNull final String eventId,
                                   @NotNull final String dataKey) {
    // Returns before scheduling any work when there is nothing to report.
    if (rawOutput.isEmpty()) return;
    // Matching can take up to 250 ms per pattern per message, so it runs off the caller's thread.
    // The caller returns before any event is logged.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
                                                                List<String> validatedErrorMessages =
                                                                  GoErrorStatisticsUtil.errorsToMetricIds(rawOutput, errorsDictionary);
                                                                // The lock is taken only after mapping, which keeps
                                                                // the slow regex matching outside it. Only the
                                                                // logging of one report's events is serialized.
                                                                synchronized (reportLock) {
                                                                  for (String message : validatedErrorMessages) {
                                                                    FUCounterUsageLogger.getInstance()
                                                                                        .logEvent(project, GROUP_ID, eventId,
                                                                                                  new FeatureUsageData().addData(
                                                                                                    dataKey, message));
                                                                  }
                                                                }
                                                              }
    );
  }

  /**
   * Accepts a compilation value only when it is exactly a key of the current compilation
   * dictionary, which is the form errorsToMetricIds produces. For example, a message matched under
   * key k is logged as k and passes this check.
   */
  public static class CompilationErrorMessageValidationRule extends CustomValidationRule {
    @Override
    public boolean acceptRuleId(@Nullable String ruleId) {
      return COMPILATION_ERROR_MESSAGE.equals(ruleId);
    }

    @NotNull
    @Override
    protected ValidationResultType doValidate(@NotNull String compilationError,
                                              @NotNull EventContext context) {
      GoErrorRegexDictionary dictionary = GoStatisticsWhiteListsService.getInstance().getCompilationErrorsDictionary();

      // The dictionary is re-read on each validation. Keys whose patterns all failed to compile
      // are absent from it, so values naming them are rejected.
      return dictionary.getContents().containsKey(compilationError) ? ValidationResultType.ACCEPTED
                                                                    : ValidationResultType.REJECTED;
    }
  }

  public static class RuntimeErrorMessageValidationRule extends CustomValidationRule {
    @Override
    public boolean acceptRuleId(@Nullable String ruleId) {
      return RUNTIME_ERROR_MESSAGE.equals(ruleId);
    }

    @NotNull
    @Override
    protected ValidationResultType doValidate(@NotNull String runtimeError,
                                              @NotNull EventContext context) {
      GoErrorRegexDictionary dictionary = GoStatisticsWhiteListsService.getInstance().getRuntimeErrorsDictionary();

      // Same check as for compilation errors, but against the runtime dictionary.
      return dictionary.getContents().containsKey(runtimeError) ? ValidationResultType.ACCEPTED
                                                                : ValidationResultType.REJECTED;
    }
  }

  public static class InspectionProblemMessageValidationRule extends CustomValidationRule {
    @Override
    public boolean acceptRuleId(@Nullable String ruleId) {
      return INSPECTION_PROBLEM_MESSAGE.equals(ruleId);
    }

    @NotNull
    @Override
    protected ValidationResultType doValidate(@NotNull String problemMessage,
                                              @NotNull EventContext context) {

      Set<String> problemsSet = GoStatisticsWhiteListsService.getInstance().getInspectionProblemsSet();

      // The message is escaped before the lookup, so the whitelist set must hold escaped forms. A
      // raw message that the escaper changes is found only through its escaped text.
      return problemsSet.contains(StatisticsEventEscaper.escape(problemMessage)) ? ValidationResultType.ACCEPTED
                                                                                 : ValidationResultType.REJECTED;
    }
  }
}
