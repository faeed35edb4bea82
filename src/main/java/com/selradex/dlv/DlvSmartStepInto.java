/*
 * Carries out smart step into for a Go debugger that talks to Delve, stopping inside one chosen
 * call on the current line. The target can be a function value, whose entry address identifies the
 * call, or a set of accepted function names. A named target can be a plain function, a method, or
 * an interface method whose concrete types come from evaluating expressions. The entry methods
 * resolve the target, take a stack snapshot of the goroutine and send "step". Each resulting state
 * then goes through SmartStepIntoContext checks until the selected call is reached or stepping
 * stops, with every request chained through promises from the debug process.
 */
package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi.DebuggerState;
import com.selradex.dlv.protocol.DlvApi.Function;
import com.selradex.dlv.protocol.DlvApi.Goroutine;
import com.selradex.dlv.protocol.DlvApi.Location;
import com.selradex.dlv.protocol.DlvApi.Variable;
import com.selradex.dlv.protocol.DlvRequest;
import com.selradex.i18n.GoBundle;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

class DlvSmartStepInto {
  private final DlvDebugProcess myProcess;

  DlvSmartStepInto(@NotNull DlvDebugProcess process) {
    myProcess = process;
  }

  @NotNull
  Promise<Void> smartStepIntoFunctionValue(long goroutineId, int line0Based, @NotNull String expression) {
    // Evaluates the expression in frame 0 of the goroutine; for a function value, base holds its
    // entry address, so the call is later matched by address and the name set stays empty.
    return myProcess.send(new DlvRequest.Eval(expression, 0, goroutineId)).thenAsync(result -> {
      if (!result.isFunction()) {
        return myProcess.consumeStateWithError(GoBundle.message("go.debugger.smart.step.into.failed",
                                                                GoBundle.message("go.debugger.expression.is.not.a.function", expression)));
      }
      else {
        BigInteger address = result.base;
        // A null or zero base means a nil function value, which has no code to enter, so the step
        // fails with a message instead of stepping.
        return isNilAddress(address)
               ? myProcess.consumeStateWithError(GoBundle.message("go.debugger.smart.step.into.failed",
                                                                  GoBundle.message("go.debugger.expression.is.nil", expression)))
               : smartStepInto(goroutineId, line0Based, ContainerUtil.set(), address);
      }
    });
  }

  @NotNull
  Promise<Void> smartStepIntoFunction(long goroutineId, int line0Based, @NotNull String packagePath, @NotNull String functionName) {
    // With no type this yields "package.function", for example "fmt.Println".
    String location = getLocation(packagePath, null, functionName);
    return smartStepInto(goroutineId, line0Based, ContainerUtil.set(location), null);
  }

  @NotNull
  Promise<Void> smartStepIntoMethod(long goroutineId,
                                    int line0Based,
                                    @NotNull String packagePath,
                                    @NotNull String type,
                                    @NotNull String functionName) {
    String location = getLocation(packagePath, type, functionName);
    return smartStepInto(goroutineId, line0Based, ContainerUtil.set(location), null);
  }

  @NotNull
  Promise<Void> smartStepIntoInterfaceMethod(long goroutineId,
                                             int line0Based,
                                             @NotNull Set<String> expressions,
                                             @NotNull String functionName) {
    // One Eval per expression, with results in the same order as the expressions.
    return eval(goroutineId, expressions).thenAsync(result -> {
      List<Pair<String, String>> impls = result.stream().map(DlvSmartStepInto::getImplementationType)
        .filter(Objects::nonNull).collect(Collectors.toList());
      // Values that are not interfaces with a leading "data" child are dropped as null, so any
      // shortfall fails the whole step rather than stepping with a partial set of candidate
      // methods.
      if (impls.size() != expressions.size()) {
        return myProcess.consumeStateWithError(GoBundle.message("go.debugger.smart.step.into.failed",
                                                                GoBundle.message("go.debugger.cannot.retrieve.interface.value.type")));
      }
      else {
        // Collected into a set, so two expressions with the same dynamic type yield one location.
        Set<String> locations = impls.stream().map(it -> getLocation(it.first, it.second, functionName)).collect(Collectors.toSet());
        return smartStepInto(goroutineId, line0Based, locations, null);
      }
    });
  }

  private static boolean isNilAddress(@Nullable BigInteger address) {
    return address == null || BigInteger.ZERO.equals(address);
  }

  @Nullable
  private static Pair<String, String> getImplementationType(@NotNull Variable var) {
    // The dynamic type is read from the interface's first child; for example "*mypkg.Impl" splits
    // at the last dot into ("mypkg", "*Impl"), the star dropped from the package and kept on the
    // type name.
    if (var.isInterface() && var.children.length > 0 && "data".equals(var.children[0].name)) {
      Variable data = var.children[0];
      String type = data.type;
      int dotIndex = type.lastIndexOf('.');
      String packagePath = StringUtil.trimStart(type.substring(0, dotIndex), "*");
      String typeName = type.substring(dotIndex + 1);
      if (type.startsWith("*")) {
        typeName = '*' + typeName;
      }
      return Pair.create(packagePath, typeName);
    }
    return null;
  }

  // Pointer receivers are written as package.(*type).function, value receivers as package.type.function
  @NotNull
  private static String getLocation(@NotNull String packagePath, @Nullable String type, @NotNull String functionName) {
    if (type != null) {
      String pointerTypeLocation = packagePath + ".(" + type + ")." + functionName;
      String valueTypeLocation = packagePath + "." + type + "." + functionName;
      // For example ("pkg", "*T", "Run") gives "pkg.(*T).Run", while ("pkg", "T", "Run") gives
      // "pkg.T.Run".
      return type.startsWith("*") ? pointerTypeLocation : valueTypeLocation;
    }
    else {
      return packagePath + "." + functionName;
    }
  }

  @NotNull
  private Promise<List<Variable>> eval(long goroutineId, @NotNull Collection<String> expressions) {
    return Promises.collectResults(
      ContainerUtil.map(expressions, it -> myProcess.send(new DlvRequest.Eval(it, 0, goroutineId))));
  }

  @NotNull
  private Promise<Void> smartStepInto(long goroutineId,
                                      int line0Based,
                                      @NotNull Set<String> desiredFunctions,
                                      @Nullable BigInteger functionAddressIfAny) {
    // The stack taken before any step is the baseline that later decides whether execution went
    // into a deeper frame.
    return myProcess.send(new DlvRequest.Stacktrace((int)goroutineId)).thenAsync(initialStack -> {
      Location topStackLocation = ContainerUtil.getFirstItem(initialStack);
      if (topStackLocation == null) {
        return myProcess.consumeStateWithError(GoBundle.message("go.debugger.smart.step.into.failed",
                                                                GoBundle.message("go.debugger.cannot.get.current.stack")));
      }
      SmartStepIntoContext context = new SmartStepIntoContext(goroutineId, initialStack, topStackLocation, desiredFunctions,
                                                              functionAddressIfAny, line0Based);
      // The first step; every later step, step out or stop is decided from the state this returns.
      return myProcess.send(new DlvRequest.Command("step"))
        .thenAsync(inState -> handleStepIn(inState, context));
    });
  }

  @NotNull
  private Promise<Void> handleStepIn(@NotNull DebuggerState inState, @NotNull SmartStepIntoContext context) {
    // Stepped-in detection may need another stacktrace request, so it resolves asynchronously
    // before the decision is made.
    return context.isSteppedIn(inState).thenAsync(stepped -> handleStepIn(inState, context, stepped));
  }

  @NotNull
  private Promise<Void> handleStepIn(@NotNull DebuggerState inState, @NotNull SmartStepIntoContext context, boolean stepped) {
    // Three outcomes: in a deeper frame that is the selected call, stop there; in a deeper frame
    // of some other call, step out and keep trying; still in the starting frame, try another step.
    return stepped ? context.isInsideSelectedCall(inState).thenAsync(
      inSelectedCall -> inSelectedCall ? finishStepInto(inState) : stepOutAndRepeat(context)
    ) : tryStepIn(inState, context);
  }

  @NotNull
  private Promise<Void> tryStepIn(@NotNull DebuggerState state, @NotNull SmartStepIntoContext context) {
    // Stepping goes on only while still in the starting function and before the line limit;
    // otherwise the current state is reported as the final stop.
    return context.canStepIn(state)
           ? myProcess.send(new DlvRequest.Command("step")).thenAsync(inState -> handleStepIn(inState, context))
           : finishStepInto(state);
  }

  @NotNull
  private Promise<Void> stepOutAndRepeat(@NotNull SmartStepIntoContext context) {
    // Leaving an unwanted callee goes back to the caller, and canStepIn then decides whether to
    // step again.
    return myProcess.send(new DlvRequest.Command("stepOut")).thenAsync(inState -> tryStepIn(inState, context));
  }

  @NotNull
  private Promise<Void> finishStepInto(@NotNull DebuggerState s) {
    return myProcess.consumeDebuggerState(s);
  }

  /**
   * Holds what the step loop needs: the goroutine, the stack snapshot, the starting frame, and the
   * target as an address or a set of names.
   */
  private final class SmartStepIntoContext {
    private final long myGoroutineId;
    private final List<Location> myInitialStack;
    private final Location myTopStackEntry;
    private final Set<String> myDesiredLocations;
    private final BigInteger myEntryPointAddress;
    private final int myMaxLine;

    private SmartStepIntoContext(long goroutineId,
                                 @NotNull List<Location> initialStack,
                                 @NotNull Location topStackEntry,
                                 @NotNull Set<String> desiredLocations,
                                 @Nullable BigInteger entryPointAddress,
                                 int line0Based) {
      myGoroutineId = goroutineId;
      myInitialStack = initialStack;
      myTopStackEntry = topStackEntry;
      myDesiredLocations = desiredLocations;
      myEntryPointAddress = entryPointAddress;
      // For example a call on line0Based 9 gives 10, and canStepIn allows further steps only while
      // the current line is below 10.
      myMaxLine = line0Based + 1;
    }

    @NotNull
    Promise<Boolean> isSteppedIn(@NotNull DebuggerState s) {
      String newStackEntry = DlvUtil.currentFunctionName(s);
      // A different function name counts as stepped in without another request; the same name, as
      // in a recursive call, needs a deeper stack to count.
      if (!myTopStackEntry.name().equals(newStackEntry)) {
        return Promises.resolvedPromise(true);
      }
      return stackHasGrown();
    }

    boolean canStepIn(@NotNull DebuggerState s) {
      String currentFunctionName = DlvUtil.currentFunctionName(s);
      Goroutine goroutine = s.currentGoroutine;
      // With no current goroutine the line becomes Integer.MAX_VALUE, so the line check fails and
      // stepping stops.
      int line = goroutine != null ? goroutine.currentLoc.line : Integer.MAX_VALUE;
      return myTopStackEntry.name().equals(currentFunctionName) && line < myMaxLine;
    }

    @NotNull
    Promise<Boolean> isInsideSelectedCall(@NotNull DebuggerState s) {
      // An address target is matched against the current function's entry value, and a name target
      // against the set of locations.
      if (myEntryPointAddress != null) {
        Goroutine goroutine = s.currentGoroutine;
        Location currentLocation = goroutine != null ? goroutine.currentLoc : null;
        Function function = currentLocation != null ? currentLocation.function : null;
        BigInteger functionValue = function != null ? function.value : null;
        // Even on a match the stack must be deeper than the baseline, so the starting frame itself
        // is not taken as the selected call.
        return myEntryPointAddress.equals(functionValue) ? stackHasGrown() : Promises.resolvedPromise(false);
      }
      else {
        return myDesiredLocations.contains(DlvUtil.currentFunctionName(s)) ? stackHasGrown() : Promises.resolvedPromise(false);
      }
    }

    @NotNull
    private Promise<Boolean> stackHasGrown() {
      // Compares depth with the snapshot taken before the first step; being in a frame deeper than
      // the baseline means execution is inside a call.
      return myProcess.send(new DlvRequest.Stacktrace((int)myGoroutineId))
        .thenAsync(s -> Promises.resolvedPromise(s.size() > myInitialStack.size()));
    }
  }
}
