package com.selradex.dlv.protocol;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The values of Delve's JSON-RPC API (version 2) that the debugger reads, as Gson maps them. Field
 * names are the JSON keys that Delve writes.
 */
@SuppressWarnings({"unused", "InstanceVariableNamingConvention"})
public final class DlvApi {
  private DlvApi() {
  }

  /** The state of the debugged program after a command. */
  public static class DebuggerState {
    public int Pid;
    public String TargetCommandLine;
    /** Whether the program is running. */
    @SerializedName("Running") public boolean running;
    /** Whether a recording is being made (rr backend). */
    @SerializedName("Recording") public boolean recording;
    @SerializedName("CoreDumping") public boolean coreDumping;
    /** The thread that stopped, null while running. */
    @Nullable public Thread currentThread;
    /** The goroutine selected for evaluation. */
    @Nullable public Goroutine currentGoroutine;
    @SerializedName("Threads") @Nullable public List<Thread> threads;
    public boolean NextInProgress;
    /** Whether the program exited, with its exit status. */
    public boolean exited;
    public int exitStatus;
    public String When;
    /** The error the command stopped with, if any; Delve doesn't send it, the debugger sets it. */
    @Nullable public transient String err;
  }

  /** A thread of the debugged program. */
  public static class Thread {
    public int id;
    public long pc;
    public String file;
    public int line;
    @Nullable public Function function;
    public long goroutineID;
    @Nullable public Breakpoint breakPoint;
    @Nullable public BreakpointInfo breakPointInfo;
    @SerializedName("ReturnValues") @Nullable public List<Variable> returnValues;
    public boolean CallReturn;
  }

  /** A location in the program: an address with its file, line and function. */
  public static class Location {
    public Location() {
    }

    public Location(long pc, String file, int line, @Nullable Function function) {
      this.pc = pc;
      this.file = file;
      this.line = line;
      this.function = function;
    }

    public long pc;
    public String file;
    public int line;
    @Nullable public Function function;
    @Nullable public List<Long> pcs;
    /** Set on stack frames only. */
    @Nullable public List<Variable> Locals;
    @Nullable public List<Variable> Arguments;
    public long FrameOffset;
    public long FramePointerOffset;
    public boolean Bottom;
    @Nullable public String Err;

    @Nullable
    public String functionName() {
      return function != null ? function.name : null;
    }

    /** The function's name, or "file:line" where the function is unknown. */
    @NotNull
    public String name() {
      String functionName = functionName();
      return functionName != null ? functionName : file + ":" + line;
    }

    /** Two locations are the same place when address, file, line and function agree. */
    @Override
    public boolean equals(Object o) {
      return o instanceof Location other && pc == other.pc && line == other.line &&
             Objects.equals(file, other.file) && Objects.equals(functionName(), other.functionName());
    }

    @Override
    public int hashCode() {
      return Objects.hash(pc, file, line, functionName());
    }
  }

  /** A function of the program. */
  public static class Function {
    public String name;
    public BigInteger value;
    public int type;
    public long goType;
    public boolean optimized;
  }

  /** A breakpoint set in the program. */
  public static class Breakpoint {
    public int id;
    public String name;
    public long addr;
    @Nullable public List<Long> addrs;
    public String file;
    public int line;
    @Nullable public String functionName;
    @Nullable public String Cond;
    @Nullable public String HitCond;
    @SerializedName("continue") public boolean tracepoint;
    public boolean traceReturn;
    public boolean goroutine;
    public int stacktrace;
    @Nullable public List<String> variables;
    @Nullable public Map<String, Long> hitCount;
    public long totalHitCount;
    public boolean disabled;
  }

  /** What a stopped breakpoint collected. */
  public static class BreakpointInfo {
    @Nullable public List<Location> stacktrace;
    @Nullable public Goroutine goroutine;
    @Nullable public List<Variable> variables;
    @Nullable public List<Variable> arguments;
    @Nullable public List<Variable> locals;
  }

  /** A goroutine of the program. */
  public static class Goroutine {
    public long id;
    /** Where the goroutine is now, possibly inside the runtime. */
    public Location currentLoc;
    /** The topmost frame that is not in the runtime. */
    public Location userCurrentLoc;
    /** Where the go statement that started it is. */
    public Location goStatementLoc;
    public Location startLoc;
    public int threadID;
    public long status;
    public long waitSince;
    public long waitReason;
    @Nullable public String unreadable;
    @Nullable public Map<String, String> labels;
  }

  /** One page of the goroutine list; Nextg is the start of the next page, -1 after the last. */
  public static class ListGoroutinesOut {
    @Nullable public List<Goroutine> Goroutines;
    public int Nextg;
  }

  /** Version of Delve and of the Go that built the target. */
  public static class GetVersionOut {
    public String DelveVersion;
    public int APIVersion;
    public String Backend;
    public String TargetGoVersion;
    public String MinSupportedVersionOfGo;
    public String MaxSupportedVersionOfGo;
  }

  /** Whether the target is a recording and where its trace is. */
  public static class RecordedOut {
    public boolean Recorded;
    public String TraceDirectory;
  }

  /**
   * A variable or the result of an evaluation. kind is Go's reflect.Kind; children hold the
   * elements, fields, map keys and values (alternating) or the pointee.
   */
  public static class Variable {
    public static final int KIND_INVALID = 0;
    public static final int KIND_BOOL = 1;
    public static final int KIND_INT = 2;
    public static final int KIND_INT8 = 3;
    public static final int KIND_INT16 = 4;
    public static final int KIND_INT32 = 5;
    public static final int KIND_INT64 = 6;
    public static final int KIND_UINT = 7;
    public static final int KIND_UINT8 = 8;
    public static final int KIND_UINT16 = 9;
    public static final int KIND_UINT32 = 10;
    public static final int KIND_UINT64 = 11;
    public static final int KIND_UINTPTR = 12;
    public static final int KIND_FLOAT32 = 13;
    public static final int KIND_FLOAT64 = 14;
    public static final int KIND_COMPLEX64 = 15;
    public static final int KIND_COMPLEX128 = 16;
    public static final int KIND_ARRAY = 17;
    public static final int KIND_CHAN = 18;
    public static final int KIND_FUNC = 19;
    public static final int KIND_INTERFACE = 20;
    public static final int KIND_MAP = 21;
    public static final int KIND_PTR = 22;
    public static final int KIND_SLICE = 23;
    public static final int KIND_STRING = 24;
    public static final int KIND_STRUCT = 25;
    public static final int KIND_UNSAFE_POINTER = 26;

    public static final int FLAG_ESCAPED = 1;
    public static final int FLAG_SHADOWED = 2;
    public static final int FLAG_CONSTANT = 4;
    public static final int FLAG_ARGUMENT = 8;
    public static final int FLAG_RETURN_ARGUMENT = 16;
    public static final int FLAG_FAKE_ADDRESS = 32;

    public String name;
    /** The address of the variable (Go's uint64, so possibly above Long.MAX_VALUE). */
    public BigInteger addr = BigInteger.ZERO;
    public boolean onlyAddr;
    public String type;
    public String realType;
    public int flags;
    public int kind;
    /** The value of a number, bool or string; for a string possibly cut at the load limit. */
    public String value;
    /** Length of a string, array, slice, map or channel buffer. */
    public long len;
    public long cap;
    @NotNull public Variable[] children = new Variable[0];
    /** Address of the backing data of a string, slice or map. */
    public BigInteger base = BigInteger.ZERO;
    /** Why the value can't be read, empty when it can. */
    @Nullable public String unreadable;
    @Nullable public String LocationExpr;
    public long DeclLine;

    @NotNull
    public List<Variable> children() {
      return children != null ? Arrays.asList(children) : Collections.emptyList();
    }

    public boolean isBool() { return kind == KIND_BOOL; }

    public boolean isNumber() { return kind >= KIND_INT && kind <= KIND_COMPLEX128; }

    public boolean isInteger() { return kind >= KIND_INT && kind <= KIND_UINTPTR; }

    public boolean isFloat() { return kind == KIND_FLOAT32 || kind == KIND_FLOAT64; }

    public boolean isComplex() { return kind == KIND_COMPLEX64 || kind == KIND_COMPLEX128; }

    public boolean isArray() { return kind == KIND_ARRAY; }

    public boolean isSlice() { return kind == KIND_SLICE; }

    public boolean isString() { return kind == KIND_STRING; }

    public boolean isStructure() { return kind == KIND_STRUCT; }

    public boolean isPtr() { return kind == KIND_PTR; }

    public boolean isUnsafePointer() { return kind == KIND_UNSAFE_POINTER; }

    public boolean isInterface() { return kind == KIND_INTERFACE; }

    public boolean isMap() { return kind == KIND_MAP; }

    public boolean isChan() { return kind == KIND_CHAN; }

    public boolean isFunction() { return kind == KIND_FUNC; }

    public boolean isEscaped() { return (flags & FLAG_ESCAPED) != 0; }

    public boolean isShadowed() { return (flags & FLAG_SHADOWED) != 0; }

    public boolean isConstant() { return (flags & FLAG_CONSTANT) != 0; }

    public boolean isArgument() { return (flags & FLAG_ARGUMENT) != 0; }

    public boolean isReturnArgument() { return (flags & FLAG_RETURN_ARGUMENT) != 0; }

    public boolean isUnreadable() { return unreadable != null && !unreadable.isEmpty(); }

    private static boolean isZero(@Nullable BigInteger address) {
      return address == null || address.signum() == 0;
    }

    /** A nil pointer, slice, map, channel, func or interface. */
    public boolean isNil() {
      return switch (kind) {
        case KIND_PTR, KIND_UNSAFE_POINTER -> "0".equals(value) || (children().isEmpty() && isZero(addr)) ||
                                              (!children().isEmpty() && isZero(children().get(0).addr));
        case KIND_SLICE, KIND_MAP -> isZero(base);
        case KIND_CHAN, KIND_FUNC -> "nil".equals(value) || (value == null && isZero(base) && children().isEmpty());
        case KIND_INTERFACE -> children().isEmpty() || children().get(0).kind == KIND_INVALID;
        default -> false;
      };
    }
  }
}
