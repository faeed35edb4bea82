package com.selradex.execution.testing.table;

import com.selradex.psi.GoCallExpr;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Records table test runs keyed by the call expression that starts each run; failed runs stay
 * stored but are hidden by getTestRuns.
 */
public class GoTableTestFunctionInfo {
  /**
   * All table tests run by the table test function, identified by their defining function call.
   */
  @NotNull private final Map<GoCallExpr, Opt<GoTableTestRunInfo>> myTestRuns;

  public GoTableTestFunctionInfo() {
    // HashMap keyed on call expressions, so adding a second run for the same call replaces the
    // first.
    myTestRuns = new HashMap<>();
  }

  /**
   * Returns the table test run recorded for the passed test run call, which may be a failed one.
   *
   * @param testRunCall the test run defining element to return the test run for.
   * @return the recorded test run for this element, or null if none was recorded.
   */
  @Nullable
  public Opt<GoTableTestRunInfo> getTestRun(@Nullable final PsiElement testRunCall) {
    // Lookup by an arbitrary PsiElement only matches when it equals a stored GoCallExpr key;
    // anything else, including null, yields null.
    return myTestRuns.get(testRunCall);
  }

  /**
   * @return all table test runs, which do not include any failed test runs.
   */
  @NotNull
  public Collection<GoTableTestRunInfo> getTestRuns() {
    // Builds a fresh list on each call, so the two lookup methods below rescan every run each
    // time.
    return myTestRuns.values()
      .stream()
      .filter(it -> !it.isFailed())
      .map(it -> it.getValue())
      .collect(Collectors.toList());
  }

  /**
   * Returns the first data element of the set of successful test runs for the given full test name.
   */
  @Nullable
  public PsiElement getTestDataElementByFullTestName(@NotNull final String fullTestName) {
    // HashMap iteration order is unspecified, so with duplicate full names across runs, "first" is
    // not a stable choice.
    for (final GoTableTestRunInfo testRun : getTestRuns()) {
      for (final GoTableTestDataEntry testData : testRun.getSuccessfulTableTestDataEntries()) {
        if (fullTestName.equals(testData.getTestFullName())) {
          return testData.getTestDataElement();
        }
      }
    }
    return null;
  }

  /**
   * Returns the first full test name of the set of successful test runs for the given test data element.
   */
  @Nullable
  public String getFullTestNameByTestDataElement(@NotNull final PsiElement dataElement) {
    for (final GoTableTestRunInfo testRun : getTestRuns()) {
      for (final GoTableTestDataEntry testData : testRun.getSuccessfulTableTestDataEntries()) {
        // Compared with equals on the PSI element, so only the element recorded for the entry
        // matches, not one with equal text.
        if (dataElement.equals(testData.getTestDataElement())) {
          return testData.getTestFullName();
        }
      }
    }
    return null;
  }

  /**
   * Package-private so only code in this package populates the info.
   */
  void addTestRun(@NotNull final GoCallExpr testRunCall, @NotNull final Opt<GoTableTestRunInfo> testRun) {
    myTestRuns.put(testRunCall, testRun);
  }
}
