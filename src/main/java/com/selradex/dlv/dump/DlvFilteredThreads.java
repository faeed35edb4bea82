/*
 * Holds the outcome of one filtering pass over a dump's threads: the threads to show, the threads
 * hidden from view, and counts the caller supplies. The counts are stored as given and are not
 * checked against the lists. Both lists are kept by reference, so later changes a caller makes to
 * them show through the getters.
 */
package com.selradex.dlv.dump;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DlvFilteredThreads {
  @NotNull
  private final List<DumpedThread> myThreads;
  @NotNull
  private final List<DumpedThread> myHiddenThreads;
  private final int myTotalThreadCount;
  private final int myUniqueStackCount;
  private final boolean myFilterApplied;
  private final int myMatchedByFilterCount;

  public DlvFilteredThreads(@NotNull List<DumpedThread> threads, @NotNull List<DumpedThread> hiddenThreads, int totalThreadCount,
                            int uniqueStackCount, boolean filterApplied, int matchedByFilterCount) {
    myThreads = threads;
    myHiddenThreads = hiddenThreads;
    myTotalThreadCount = totalThreadCount;
    myUniqueStackCount = uniqueStackCount;
    myFilterApplied = filterApplied;
    myMatchedByFilterCount = matchedByFilterCount;
  }

  @NotNull
  public List<DumpedThread> getThreads() {
    return myThreads;
  }

  public int getTotalThreadCount() {
    return myTotalThreadCount;
  }

  public int getUniqueStackCount() {
    return myUniqueStackCount;
  }

  public int getMatchedByFilterCount() {
    return myMatchedByFilterCount;
  }

  public boolean isFilterApplied() {
    return myFilterApplied;
  }

  /**
   * Unlike the other counts, this one is read from the hidden list each time, so it follows any
   * change to that list.
   */
  public int getHiddenCount() {
    return myHiddenThreads.size();
  }

  @NotNull
  public List<DumpedThread> getHiddenThreads() {
    return myHiddenThreads;
  }
}
