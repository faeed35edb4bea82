/*
 * Represents one paused state of the debugged process as an XSuspendContext, holding an optional
 * active stack and a flag that decides whether the stack list is built from threads or from
 * goroutines. The static create methods wrap an already known thread or goroutine into the current
 * stack, and computeExecutionStacks later asks the process for the full list. It reuses the active
 * stack object when ids match, sorts by id and hands the list to the container. Goroutines are
 * fetched page by page until the server reports no next index or the configured limit is passed,
 * and each stack loads its frames through a shared PromiseManager loader.
 */
package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi;
import com.selradex.dlv.protocol.DlvApi.DebuggerState;
import com.selradex.dlv.protocol.DlvApi.Goroutine;
import com.selradex.dlv.protocol.DlvApi.ListGoroutinesOut;
import com.selradex.dlv.protocol.DlvApi.Location;
import com.selradex.dlv.protocol.DlvApi.Thread;
import com.selradex.dlv.protocol.DlvRequest;
import com.selradex.i18n.GoBundle;
import com.intellij.icons.AllIcons;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.PromiseManager;
import org.jetbrains.concurrency.Promises;

public class DlvSuspendContext extends XSuspendContext {
  @NotNull private final DlvDebugProcess myProcess;
  /**
   * Null when the suspend event carried no thread or goroutine; then no stack is marked current.
   */
  @Nullable private final DlvExecutionStack myActiveStack;
  /**
   * True only for contexts made from a thread; it selects the State request instead of paged
   * goroutine listing.
   */
  private final boolean myShowThreads;

  private DlvSuspendContext(@NotNull DlvDebugProcess process,
                            @Nullable DlvExecutionStack activeStack, boolean showThreads) {
    myProcess = process; myActiveStack = activeStack; myShowThreads = showThreads;
  }

  @RequiresBackgroundThread
  @NotNull
  static Promise<DlvSuspendContext> create(@NotNull DlvDebugProcess process,
                                           @Nullable Thread thread, @Nullable String err) {
    // Fails fast if called on the event dispatch thread, since building a stack resolves function
    // names under a read action.
    ApplicationManager.getApplication().assertIsNonDispatchThread();
    DlvExecutionStack activeStack = thread != null ? new DlvThreadExecutionStack(process, thread, threadLocation(thread), true, err) : null;
    return Promises.resolvedPromise(new DlvSuspendContext(process, activeStack, true));
  }

  @RequiresBackgroundThread
  @NotNull
  static Promise<DlvSuspendContext> create(@NotNull DlvDebugProcess process,
                                           @Nullable Goroutine goroutine, @Nullable String err) {
    ApplicationManager.getApplication().assertIsNonDispatchThread();
    DlvExecutionStack activeStack = goroutine != null ? new DlvGoroutineExecutionStack(process, goroutine, true, err) : null;
    return Promises.resolvedPromise(new DlvSuspendContext(process, activeStack, false));
  }

  @Override
  @Nullable
  public XExecutionStack getActiveExecutionStack() {
    return myActiveStack;
  }

  @Override
  public void computeExecutionStacks(XExecutionStackContainer container) {
    if (myShowThreads) {
      // The boolean passed to State is forwarded as-is; the reply's thread list is turned into
      // stacks by handleThreads.
      myProcess.send(new DlvRequest.State(true)).thenAsync(o -> handleThreads(o, container));
    }
    else {
      // One list is shared by every page of the goroutine chain, so each handleGoroutines call
      // appends to it.
      List<DlvExecutionStack> result = new ArrayList<>();
      myProcess.send(new DlvRequest.ListGoroutines(0, getGoroutinePackSize())).thenAsync(o -> handleGoroutines(o, result, container));
    }
  }

  @NotNull
  private Promise<?> handleThreads(@NotNull DebuggerState s,
                                   @NotNull XExecutionStackContainer container) {
    // A container replaced by a newer pause gets nothing, which also stops further work for it.
    if (container.isObsolete()) return Promises.resolvedPromise();
    // Keeping the existing active stack instance keeps its current icon, its error text and any
    // frames it already loaded.
    List<DlvExecutionStack> stacks = ContainerUtil.map(s.threads, thread -> myActiveStack != null && thread.id == myActiveStack.myId
                                                                            ? myActiveStack
                                                                            : new DlvThreadExecutionStack(
                                                                              myProcess, thread, threadLocation(thread), false, null));
    // Sorting by id makes the order stable whatever order the server returns.
    container.addExecutionStack(ContainerUtil.sorted(stacks, Comparator.comparingLong(DlvExecutionStack::getId)), true);
    return Promises.resolvedPromise();
  }

  @NotNull
  private Promise<?> handleGoroutines(@NotNull ListGoroutinesOut o,
                                      @NotNull List<DlvExecutionStack> result,
                                      @NotNull XExecutionStackContainer container) {
    if (container.isObsolete()) return Promises.resolvedPromise();
    result.addAll(ContainerUtil.map(o.Goroutines, goroutine -> myActiveStack != null && goroutine.id == myActiveStack.myId
                                                               ? myActiveStack
                                                               : new DlvGoroutineExecutionStack(myProcess, goroutine, false, null)));
    // A Nextg of -1 means the last page was received, so everything collected is published.
    if (o.Nextg == -1) {
      container.addExecutionStack(ContainerUtil.sorted(result, Comparator.comparingLong(DlvExecutionStack::getId)), true);
      return Promises.resolvedPromise();
    }
    // Once the next start index is past the limit, the goroutines gathered so far are shown with a
    // warning and no further page is requested. For example, with a limit of 1000 and a page size
    // of 1000, a Nextg of 1001 stops the chain.
    if (o.Nextg > DlvSettings.getInstance().goroutinesLimit) {
      container.addExecutionStack(ContainerUtil.sorted(result, Comparator.comparingLong(DlvExecutionStack::getId)), true);
      String message = GoBundle.message("go.debugger.only.first.goroutines.are.shown", DlvSettings.getInstance().goroutinesLimit);
      DlvDebugProcess.showNotification(myProcess.getSession().getProject(), NotificationType.WARNING, message);
      return Promises.resolvedPromise();
    }
    // Requests the next page from Nextg and recurses; the returned promise completes only when the
    // whole chain ends.
    return myProcess.send(new DlvRequest.ListGoroutines(o.Nextg, getGoroutinePackSize())).thenAsync(so -> handleGoroutines(so, result, container));
  }

  private static int getGoroutinePackSize() {
    // Caps each page at 10000: a limit of 500 gives pages of 500, while a limit of 50000 gives
    // pages of 10000.
    return Math.min(10000, DlvSettings.getInstance().goroutinesLimit);
  }

  @Nullable
  @NlsSafe
  public static String getLabelsString(@NotNull Goroutine goroutine) {
    Map<String, String> labels = goroutine.labels;
    // Turns labels into "key: value" pairs joined by ", ", so {a=1, b=2} reads "a: 1, b: 2" in map
    // order; no labels gives null, so no details appear in the stack name.
    return labels != null && !labels.isEmpty()
           ? StringUtil.join(ContainerUtil.map(ContainerUtil.map2List(labels), p -> p.getFirst() + ": " + p.getSecond()), ", ") : null;
  }

  @NotNull
  private static Location threadLocation(@NotNull Thread thread) {
    // Packs the thread's pc, file, line and function into a Location so threads and goroutines
    // share the same frame code.
    return new Location(thread.pc, thread.file, thread.line, thread.function);
  }

  @NotNull
  static DlvStackFuncName getStackFuncName(@NotNull DlvDebugProcess process, @NotNull Location loc) {
    DlvApi.Function function = loc.function;
    String dlvFuncName = function != null ? function.name : null;
    // Without a function from the server, the location's own name is used with an empty second
    // part.
    if (dlvFuncName == null) return new DlvStackFuncName(loc.name(), "");
    // Prettifying runs inside a read action because the symbol prettifier may read project data.
    return ReadAction.compute(() -> process.getSymbolPrettier().prettifyFunc(dlvFuncName));
  }


  /**
   * A displayable stack for one thread or goroutine; myId is the id shown to the user, while
   * myStackGoroutineId is the id passed when requesting frames.
   */
  public abstract static class DlvExecutionStack extends XExecutionStack {
    private final DlvDebugProcess myProcess;
    private final boolean myIsCurrent;
    private final DlvStackFrame myTopFrame;
    private final Location myGoStatementLocation;
    private final long myStackGoroutineId;
    private final long myId;
    private final String myErr;

    volatile Promise<List<XStackFrame>> cachedFrames;

    protected DlvExecutionStack(@NotNull DlvDebugProcess process,
                                @NotNull @Nls String name, @Nullable @Nls String details, long id,
                                long stackGoroutineId, boolean isCurrent,
                                @NotNull Location topFrameLocation, @NotNull DlvStackFuncName topFuncName,
                                @Nullable Location goStatementLocation, @Nullable String err) {
      // With name N, id 7, details "k: v" and function F, the title reads "N 7 k: v, F"; without
      // details it reads "N 7 F".
      super(name + " " + id + (details != null ? (" " + details + ", ") : " ") + topFuncName.getFuncName(),
            isCurrent ? AllIcons.Debugger.ThreadCurrent : AllIcons.Debugger.ThreadSuspended);
      myProcess = process; myIsCurrent = isCurrent; myStackGoroutineId = stackGoroutineId;
      // The top frame is built eagerly at index 0 so the debugger can show it before the full
      // stacktrace arrives.
      myTopFrame = new DlvStackFrame(myProcess, topFrameLocation, topFuncName, myStackGoroutineId, 0, err, false);
      myGoStatementLocation = goStatementLocation;
      myId = id;
      myErr = err;
    }

    @Nullable
    @Override
    public XStackFrame getTopFrame() {
      return myTopFrame;
    }

    @Override
    public void computeStackFrames(int firstFrameIndex, @NotNull XStackFrameContainer container) {
      if (container.isObsolete()) return;
      // The frame request runs off the calling thread, and the container is checked again because
      // it may become obsolete while loading.
      DlvDebugProcess.runInBackground(() -> CALL_FRAMES_LOADER.get(this).onSuccess(frames -> {
        if (!container.isObsolete()) container.addStackFrames(frames, true);
      }));
    }

    private static final PromiseManager<DlvExecutionStack, List<XStackFrame>> CALL_FRAMES_LOADER =
      new PromiseManager<>(DlvExecutionStack.class) {
        @NotNull
        @Override
        public Promise<List<XStackFrame>> load(@NotNull DlvExecutionStack stack) {
          // Asks the process for the stacktrace of this stack's goroutine id, which is -1 for
          // thread stacks.
          return stack.myProcess.getStacktrace(stack.myStackGoroutineId).then(frames -> {
            List<XStackFrame> result;
            // If no frames come back, the prebuilt top frame is shown alone so the stack is never
            // empty.
            if (frames == null) {
              result = new ArrayList<>(1);
              result.add(stack.myTopFrame);
            } else {
              result = frames;
              DlvStackFrame topFrame = ObjectUtils.tryCast(ContainerUtil.getFirstItem(frames), DlvStackFrame.class);
              // The loaded first frame counts as the same as the prebuilt one only when the
              // goroutine id, frame id and location all match; then the prebuilt instance is kept.
              boolean reuseTopFrame = topFrame != null &&
                                      topFrame.getGoroutineId() == stack.myTopFrame.getGoroutineId() &&
                                      topFrame.getFrameId() == stack.myTopFrame.getFrameId() &&
                                      topFrame.getLocation().equals(stack.myTopFrame.getLocation());
              if (reuseTopFrame) {
                result.set(0, stack.myTopFrame);
              } else if (topFrame != null && !topFrame.hasErr() && stack.myErr != null) {
                topFrame.setErr(stack.myErr);
              }
            }
            Location goStatementLocation = stack.myGoStatementLocation;
            // Goroutine stacks with a known go statement get one extra frame appended at the end,
            // with index result.size(), for the place the goroutine was started.
            if (goStatementLocation != null) {
              DlvStackFuncName stackFuncName = getStackFuncName(stack.myProcess, goStatementLocation);
              result.add(new DlvStackFrame(stack.myProcess, goStatementLocation, stackFuncName, stack.myStackGoroutineId, result.size(), null, true));
            }
            return result;
          });
        }
      };

    public long getId() {
      return myId;
    }

    @NotNull
    abstract DlvRequest.DlvObjRequest<DlvApi.DebuggerState> createSwitchCommand();

    /**
     * Set only at creation; it decides the current or suspended thread icon.
     */
    boolean isCurrent() {
      return myIsCurrent;
    }
  }

  private static final class DlvGoroutineExecutionStack extends DlvExecutionStack {
    private DlvGoroutineExecutionStack(@NotNull DlvDebugProcess process,
                                       @NotNull Goroutine goroutine, boolean isCurrent, @Nullable String err) {
      // The goroutine id serves both as the displayed id and as the id for stack requests, and its
      // labels become the details.
      super(process, GoBundle.message("go.debugger.goroutine"), getLabelsString(goroutine), goroutine.id,
            goroutine.id, isCurrent, goroutine.currentLoc,
            getStackFuncName(process, goroutine.currentLoc), goroutine.goStatementLoc,
            err);
    }

    @Override
    @NotNull
    DlvRequest.DlvObjRequest<DlvApi.DebuggerState> createSwitchCommand() {
      return new DlvRequest.SwitchGoroutineCommand(getId());
    }
  }

  private static final class DlvThreadExecutionStack extends DlvExecutionStack {
    /**
     * Thread stacks request frames with -1 instead of a real goroutine id.
     */
    private static final long CURRENT_THREAD_GOROUTINE_ID = -1;

    private DlvThreadExecutionStack(@NotNull DlvDebugProcess process, @NotNull Thread thread,
                                    @NotNull Location threadLocation, boolean isCurrent, @Nullable String err) {
      super(process, GoBundle.message("go.debugger.thread"), null, thread.id,
            CURRENT_THREAD_GOROUTINE_ID,
            isCurrent, threadLocation, getStackFuncName(process, threadLocation(thread)), null, err);
    }

    @Override
    @NotNull
    DlvRequest.DlvObjRequest<DlvApi.DebuggerState> createSwitchCommand() {
      // Thread ids are stored as long but the switch command takes an int, so the id is narrowed
      // here.
      return new DlvRequest.SwitchThreadCommand((int)getId());
    }
  }
}
