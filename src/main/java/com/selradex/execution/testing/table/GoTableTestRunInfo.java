/*
 * Holds the entries of one table test run in the order they were added, failed ones included; code
 * in the same package adds entries, and readers get either the whole list or only the successful
 * values.
 */
package com.selradex.execution.testing.table;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class GoTableTestRunInfo {
  /**
   * The list of table test entries of this run, including failed ones.
   */
  @NotNull private final List<Opt<GoTableTestDataEntry>> myTableTestData;

  public GoTableTestRunInfo() {
    myTableTestData = new ArrayList<>();
  }

  @NotNull
  public List<Opt<GoTableTestDataEntry>> getTableTestDataEntries() {
    return myTableTestData;
  }

  @NotNull
  public List<GoTableTestDataEntry> getSuccessfulTableTestDataEntries() {
    // Builds a new list on each call, skipping failed entries and unwrapping the rest.
    return myTableTestData.stream().filter(it -> !it.isFailed()).map(it -> it.getValue()).collect(Collectors.toList());
  }

  void addTestData(@NotNull final Opt<GoTableTestDataEntry> dataEntry) {
    myTableTestData.add(dataEntry);
  }
}
