/*
 * Builds a goroutine dump from a debugger stop and turns it into filtered lists of rows for the
 * UI. Each added goroutine's frames become a DlvStack stored in a DlvStackIndex, which is given
 * the base dump's index when one exists; threads keep only the returned stack id. Callers add
 * goroutines, may sort, then set the merge, text-filter and hidden options, either one by one or
 * through applyFilter. getFilteredThreads takes a snapshot of the hidden sets under
 * myHiddenSetsLock, then hides threads, merges equal stacks and applies the text filter. The inner
 * row classes read the shared index, label map and name prefix to print and render.
 */
package com.selradex.dlv.dump;

import com.selradex.dlv.DlvDebugProcess;
import com.selradex.dlv.DlvSuspendContext;
import com.selradex.dlv.protocol.DlvApi;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.containers.ContainerUtil;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DlvThreadDump {
  private final String myUnknownFunctionName;
  private final DlvDebugProcess myProcess;
  @NotNull
  private final String myId;
  @Nls
  private final String myThreadNamePrefix;
  private final DlvStackIndex myStackIndex;
  private final List<GoThread> myThreads;
  /**
   * Label strings keyed by goroutine id, stored only when DlvSuspendContext returned a non-null
   * string; read by titles, stack output and the text filter.
   */
  private final Long2ObjectMap<@Nls String> myDetails;
  private volatile boolean myIncomplete;
  private volatile boolean myMergeStacks;
  private volatile String myExpectedStackContent;
  /**
   * Copy-on-write: a set is never changed after it is assigned, only replaced under
   * myHiddenSetsLock, so a snapshot a reader holds stays stable while it iterates.
   */
  private volatile @NotNull LongSet myHiddenThreadIds;
  private volatile @NotNull IntSet myHiddenStackIds;
  private final @NotNull Object myHiddenSetsLock;

  /**
   * Computed once, on the first getValue, from the threads present then, so threads added later
   * are not counted; stack ids 0, 0, 1 give 2.
   */
  private final Lazy<Integer> myUniqueStackCount;

  public DlvThreadDump(@NotNull DlvDebugProcess process,
                       @NotNull String unknownFunctionName,
                       @NotNull String dumpId,
                       @NotNull @Nls String threadNamePrefix,
                       @Nullable DlvThreadDump baseDump) {
    myUnknownFunctionName = unknownFunctionName;
    myId = dumpId;
    myThreadNamePrefix = threadNamePrefix;
    myProcess = process;
    myStackIndex = new DlvStackIndex(baseDump != null ? baseDump.myStackIndex : null);
    myThreads = new ArrayList<>();
    myDetails = new Long2ObjectOpenHashMap<>();
    myHiddenThreadIds = new LongOpenHashSet();
    myHiddenStackIds = new IntOpenHashSet();
    myHiddenSetsLock = new Object();
    myUniqueStackCount = LazyKt.lazy(() -> {
      IntSet unique = new IntOpenHashSet();
      for (GoThread t : myThreads) {
        unique.add(t.getStackId());
      }
      return unique.size();
    });
  }

  @NotNull
  public String getId() {
    return myId;
  }

  public void setMergeStacks(boolean mergeStacks) {
    myMergeStacks = mergeStacks;
  }

  public void setExpectedStackContent(@Nullable String s) {
    myExpectedStackContent = s;
  }

  public void setIncomplete() {
    myIncomplete = true;
  }

  public boolean isIncomplete() {
    return myIncomplete;
  }

  public int getThreadCount() {
    return myThreads.size();
  }

  /**
   * Orders threads by goroutine id, ascending; both getFilteredThreads and getAllThreads keep this
   * order.
   */
  public void sort() {
    Collections.sort(myThreads, Comparator.comparingLong(t -> t.myId));
  }
  
  /**
   * Assigns new empty sets rather than clearing the old ones, so snapshots already taken by
   * getFilteredThreads keep their contents.
   */
  public void resetHiddenThreads() {
    synchronized (myHiddenSetsLock) {
      myHiddenThreadIds = new LongOpenHashSet();
      myHiddenStackIds = new IntOpenHashSet();
    }
  }
  
  /**
   * Hiding by stack id also hides every other goroutine with the same stack; a merged row is
   * always hidden this way. Otherwise only this goroutine's id is hidden, and the cast requires a
   * GoThread.
   */
  public void hideThread(@NotNull DumpedThread thread, boolean hideSimilarThreads) {
    if (hideSimilarThreads || thread instanceof MergedStack) {
      int stackId = ((GoStackOwner)thread).getStackId();
      synchronized (myHiddenSetsLock) {
        // Copy, add, then publish the new reference, which keeps the copy-on-write rule for
        // concurrent readers.
        IntSet updated = new IntOpenHashSet(myHiddenStackIds);
        updated.add(stackId);
        myHiddenStackIds = updated;
      }
    }
    else {
      long threadId = ((GoThread)thread).myId;
      synchronized (myHiddenSetsLock) {
        LongSet updated = new LongOpenHashSet(myHiddenThreadIds);
        updated.add(threadId);
        myHiddenThreadIds = updated;
      }
    }
  }
  
  public boolean hasHiddenThreads() {
    synchronized (myHiddenSetsLock) {
      return !myHiddenThreadIds.isEmpty() || !myHiddenStackIds.isEmpty();
    }
  }

  private boolean isHidden(@NotNull GoThread thread, LongSet hiddenThreadIds, IntSet hiddenStackIds) {
    return hiddenThreadIds.contains(thread.myId) || hiddenStackIds.contains(thread.myStackId); 
  }
  
  /**
   * Wraps the frames in a DlvStack, registers it through addStackIfAbsent and keeps the returned
   * id in the new GoThread.
   */
  private void addThread(long threadId, @NotNull List<DlvApi.Location> stackFrames, int asyncFrameIndex, int topUserFrameIndex) {
    DlvStack stack = new DlvStack(myStackIndex, stackFrames, asyncFrameIndex);
    int stackId = myStackIndex.addStackIfAbsent(stack);
    myThreads.add(new GoThread(threadId, stackId, topUserFrameIndex));
  }

  public void addThread(@NotNull DlvApi.Goroutine goroutine,
                        @NotNull List<DlvApi.Location> stackFrames) {
    // indexOf gives -1 when the user location is not among the frames, and the clamp then picks
    // the top frame; found at position 2, the index is 2.
    int topUserFrameIndex = Math.max(0, stackFrames.indexOf(goroutine.userCurrentLoc));
    if (goroutine.goStatementLoc != null) {
      // Appends to the caller's list: with 5 frames the go-statement location becomes frame 5 and
      // is passed as the async frame index; without it, -1 is passed.
      stackFrames.add(goroutine.goStatementLoc);
      addThread(goroutine.id, stackFrames, stackFrames.size() - 1, topUserFrameIndex);
    }
    else {
      addThread(goroutine.id, stackFrames, -1, topUserFrameIndex);
    }

    String details = DlvSuspendContext.getLabelsString(goroutine);
    if (details != null) {
      myDetails.put(goroutine.id, details);
    }
  }

  /**
   * Returns the thread's own position when the same object is in the list, otherwise the first row
   * with the same stack id, otherwise 0. A null thread or one without a stack id also gives 0. For
   * stack ids [7, 3, 3], a row absent from the list with stack id 3 gives 1.
   */
  public int getSimilarThreadIndex(@NotNull List<? extends DumpedThread> threads, @Nullable DumpedThread thread) {
    if (!(thread instanceof GoStackOwner)) {
      return 0;
    }
    int stackId = ((GoStackOwner)thread).getStackId();
    int firstIndexWithSameStack = -1;
    for (int i = 0; i < threads.size(); i++) {
      DumpedThread t = threads.get(i);
      if (t == thread) {
        return i;
      }
      else if (firstIndexWithSameStack == -1 && t instanceof GoStackOwner && ((GoStackOwner)t).getStackId() == stackId) {
        firstIndexWithSameStack = i;
      }
    }
    return firstIndexWithSameStack != -1 ? firstIndexWithSameStack : 0;
  }

  @NotNull
  public DlvFilteredThreads getFilteredThreads(@NotNull ProgressIndicator indicator) {
    final LongSet hiddenThreadIds;
    final IntSet hiddenStackIds;
    // Reads both references together, so the loops below see a matching pair even if hideThread
    // runs meanwhile.
    synchronized (myHiddenSetsLock) {
      hiddenThreadIds = myHiddenThreadIds;
      hiddenStackIds = myHiddenStackIds;  
    }

    List<DumpedThread> result = new ArrayList<>();
    List<DumpedThread> hiddenThreads = new ArrayList<>();

    // One MergedStack per stack id, placed where the stack first appears, with a count of the
    // visible goroutines that share it.
    if (myMergeStacks) {
      Int2ObjectMap<MergedStack> merged = new Int2ObjectOpenHashMap<>();
      result = new ArrayList<>();
      for (GoThread thread : myThreads) {
        if (isHidden(thread, hiddenThreadIds, hiddenStackIds)) {
          hiddenThreads.add(thread);
          continue;
        }
        MergedStack mergedStack = merged.get(thread.myStackId);
        if (mergedStack == null) {
          mergedStack = new MergedStack(thread);
          merged.put(thread.myStackId, mergedStack);
          result.add(mergedStack);
        }
        else {
          mergedStack.myCount++;
        }
      }
    }
    else if (hasHiddenThreads()) {
      for (GoThread thread : myThreads) {
        if (isHidden(thread, hiddenThreadIds, hiddenStackIds)) {
          hiddenThreads.add(thread);
        }
        else {
          result.add(thread);
        }
      }
    }
    else {
      result = new ArrayList<>(myThreads);
    }

    int matchedByFilterCount = 0;
    boolean filterApplied = false;
    if (myExpectedStackContent != null) {
      filterApplied = true;
      List<DumpedThread> filtered = new ArrayList<>();

      // Case is ignored only when the filter text has no upper-case letters: "foo" matches details
      // "FOO" because the details are lower-cased, while "Foo" must match exactly.
      boolean ignoreCase = myExpectedStackContent.equals(StringUtil.toLowerCase(myExpectedStackContent));
      DlvStack.ContentMatcher matcher = new DlvStack.ContentMatcher(myStackIndex, myUnknownFunctionName, myExpectedStackContent, ignoreCase);

      for (DumpedThread thread : result) {
        indicator.checkCanceled();

        // Labels are tried first. A merged row of several goroutines has no single label string,
        // so getDetails gives null and only its stack is tested.
        String details = getDetails(thread);
        if (details != null &&
            (ignoreCase ? StringUtil.toLowerCase(details) : details).contains(myExpectedStackContent)) {
          filtered.add(thread);
          // Counts goroutines rather than rows: a merged row of 4 adds 4.
          matchedByFilterCount += thread instanceof MergedStack ? ((MergedStack)thread).myCount : 1;
          continue;
        }

        // Every row in result is a GoThread or a MergedStack, and both provide a stack id.
        int stackId = ((GoStackOwner)thread).getStackId();
        if (matcher.matches(stackId)) {
          filtered.add(thread);
          matchedByFilterCount += thread instanceof MergedStack ? ((MergedStack)thread).myCount : 1;
        }
      }
      result = filtered;
    }

    // The total and unique-stack counts cover all threads, not only the rows returned.
    return new DlvFilteredThreads(result, hiddenThreads, getThreadCount(), myUniqueStackCount.getValue(), filterApplied, matchedByFilterCount);
  }
  
  @NotNull
  public DlvFilteredThreads getAllThreads() {
    return new DlvFilteredThreads(
      ContainerUtil.map(myThreads, it -> new GoThread(it.myId, it.getStackId(), it.myTopUserFrameIndex)),
      Collections.emptyList(),
      getThreadCount(),
      myUniqueStackCount.getValue(),
      false,
      getThreadCount()
    );
  }

  @Nullable
  private String getDetails(DumpedThread thread) {
    if (thread instanceof GoThread) {
      return myDetails.get(((GoThread)thread).myId);
    }
    else if (thread instanceof MergedStack && ((MergedStack)thread).myCount == 1) {
      return myDetails.get(((MergedStack)thread).myFirstThread.myId);
    }

    return null;
  }

  /**
   * Hidden rows are drawn greyed; the others use the regular style.
   */
  static void append(@NotNull ColoredTextContainer container,
                            @NotNull @Nls String text,
                            boolean hidden) {
    container.append(text, hidden
                           ? SimpleTextAttributes.GRAYED_ATTRIBUTES
                           : SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  @NotNull
  public UiFilterSettings getUiFilterSettings() {
    final UiFilterSettings settings;
    synchronized (myHiddenSetsLock) {
      settings = new UiFilterSettings(myMergeStacks, myExpectedStackContent, new LongOpenHashSet(myHiddenThreadIds), new IntOpenHashSet(myHiddenStackIds));
    }
    return settings;
  }

  /**
   * Copies the incoming sets too, so settings from getUiFilterSettings can be applied to another
   * dump without sharing mutable state.
   */
  public void applyFilter(@NotNull UiFilterSettings filter) {
    synchronized (myHiddenSetsLock) {
      myMergeStacks = filter.myMergeStacks;
      myExpectedStackContent = filter.myExpectedStackContent;
      myHiddenThreadIds = new LongOpenHashSet(filter.myHiddenThreadIds);
      myHiddenStackIds = new IntOpenHashSet(filter.myHiddenStackIds);  
    }
  }

  /**
   * Lets filtering, hiding and similarity lookup treat both row kinds by stack id.
   */
  private interface GoStackOwner {
    int getStackId();
  }
  
  /**
   * One goroutine row; as an inner class it uses the enclosing dump's prefix, labels and stack
   * index.
   */
  private class GoThread implements DumpedThread, GoStackOwner {
    private final long myId;
    private final int myStackId;
    private final int myTopUserFrameIndex;

    private GoThread(long id, int stackId, int topUserFrameIndex) {
      myId = id;
      myStackId = stackId;
      myTopUserFrameIndex = topUserFrameIndex;
    }

    @Override
    public int getStackId() {
      return myStackId;
    }

    @Override
    public void print(@NotNull StringBuilder buffer) {
      // Text form: prefix, id, optional labels, a newline, then the stack.
      buffer.append(myThreadNamePrefix).append(" ").append(myId);
      String details = myDetails.get(myId);
      if (details != null) {
        buffer.append(" ").append(details);
      }
      buffer.append("\n");

      // The stack id came from this dump's index, so the lookup is expected to find it.
      DlvStack stack = Objects.requireNonNull(myStackIndex.getStack(myStackId));
      stack.print(myStackIndex, myUnknownFunctionName, buffer);
    }

    @Override
    public void renderTitle(@NotNull ColoredTextContainer renderer,
                            boolean selected,
                            boolean hasFocus,
                            boolean hidden) {
      DlvStack stack = Objects.requireNonNull(myStackIndex.getStack(myStackId));
      DlvThreadDump.append(renderer, myThreadNamePrefix, hidden);
      DlvThreadDump.append(renderer, " ", hidden);
      DlvThreadDump.append(renderer, String.valueOf(myId), hidden);
      DlvThreadDump.append(renderer, " ", hidden);
      // With labels the title reads prefix, id, two spaces, the labels and ", ", then the frame at
      // the top user frame index.
      String details = myDetails.get(myId);
      if (details != null) {
        DlvThreadDump.append(renderer, " ", hidden);
        DlvThreadDump.append(renderer, details, hidden);
        DlvThreadDump.append(renderer, ", ", hidden); 
      }

      stack.renderFrame(myStackIndex, renderer, myTopUserFrameIndex, myUnknownFunctionName, hidden);
    }

    @Override
    public void renderStack(@NotNull ConsoleView console) {
      String details = myDetails.get(myId);
      if (details != null) {
        console.print(details, ConsoleViewContentType.LOG_VERBOSE_OUTPUT);
        console.print("\n", ConsoleViewContentType.NORMAL_OUTPUT);
      }
      DlvStack stack = Objects.requireNonNull(myStackIndex.getStack(myStackId));
      stack.renderStack(myProcess, myStackIndex, console, myUnknownFunctionName);
    }
  }

  /**
   * Row for goroutines that share one stack. The count starts at 1 and getFilteredThreads raises
   * it; the first thread supplies the stack and the frame shown.
   */
  private class MergedStack implements DumpedThread, GoStackOwner {
    private final GoThread myFirstThread;
    private int myCount;

    private MergedStack(@NotNull GoThread firstItem) {
      myFirstThread = firstItem;
      myCount = 1;
    }

    @Override
    public boolean isMergesSeveralThreads() {
      return myCount > 1;
    }

    @Override
    public int getStackId() {
      return myFirstThread.myStackId;
    }

    @Override
    public void renderTitle(@NotNull ColoredTextContainer renderer,
                            boolean selected,
                            boolean hasFocus,
                            boolean hidden) {
      // A single goroutine looks the same as an unmerged row, labels included.
      if (myCount == 1) {
        myFirstThread.renderTitle(renderer, selected, hasFocus, hidden);
      }
      else {
        DlvStack stack = Objects.requireNonNull(myStackIndex.getStack(myFirstThread.myStackId));
        stack.renderFrame(myStackIndex, renderer, myFirstThread.myTopUserFrameIndex, myUnknownFunctionName, hidden);
        // The title shows the frame and then the count, for example " (3)".
        DlvThreadDump.append(renderer, " (" + myCount + ")", hidden);
      }
    }

    @Override
    public void renderStack(@NotNull ConsoleView console) {
      // Only a single-goroutine row shows labels; a merged row of several shows just the shared
      // stack.
      if (myCount == 1) {
        myFirstThread.renderStack(console);
      }
      else {
        DlvStack stack = Objects.requireNonNull(myStackIndex.getStack(myFirstThread.myStackId));
        stack.renderStack(myProcess, myStackIndex, console, myUnknownFunctionName);
      }
    }
  }

  /**
   * Holds merge, text-filter and hidden settings so they can be carried between dumps; the
   * constructor stores the given sets as they are, so its callers pass copies.
   */
  public static final class UiFilterSettings {
    private final boolean myMergeStacks;
    private final String myExpectedStackContent;
    private final @NotNull LongSet myHiddenThreadIds;
    private final @NotNull IntSet myHiddenStackIds;

    UiFilterSettings(boolean mergeStacks,
                     @Nullable String expectedStackContent,
                     @NotNull LongSet hiddenThreadIds, 
                     @NotNull IntSet hiddenStackIds) {
      myMergeStacks = mergeStacks;
      myExpectedStackContent = expectedStackContent;
      myHiddenThreadIds = hiddenThreadIds;
      myHiddenStackIds = hiddenStackIds;
    }

    public boolean isMergeStacks() {
      return myMergeStacks;
    }

    @Nullable
    public String getExpectedStackContent() {
      return myExpectedStackContent;
    }
   
  }
}
