package com.selradex.dlv.protocol;

import com.selradex.dlv.DlvSettings;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A call to Delve's JSON-RPC server (service/rpc2, JSON-RPC 1.0 as Go's net/rpc/jsonrpc speaks
 * it): {"method":"RPCServer.X","params":[{...}],"id":N}. The request is written to its buffer when
 * created; the reply {"id":N,"result":{...},"error":null} is read back by {@link #readResult}.
 *
 * @param <T> what the debugger takes from the reply
 */
public abstract class DlvRequest<T> {
  static final Gson GSON = new Gson();
  private static final AtomicInteger NEXT_ID = new AtomicInteger();
  @NonNls private static final String SERVER = "RPCServer.";

  private final int myId;
  @NotNull private final String myMethod;
  @NotNull private final ByteBuf myBuffer;

  protected DlvRequest(@NotNull @NonNls String method, @NotNull JsonObject arguments) {
    myId = NEXT_ID.incrementAndGet();
    myMethod = SERVER + method;
    JsonObject message = new JsonObject();
    message.addProperty("method", myMethod);
    JsonArray params = new JsonArray();
    params.add(arguments);
    message.add("params", params);
    message.addProperty("id", myId);
    myBuffer = Unpooled.copiedBuffer(GSON.toJson(message) + "\n", StandardCharsets.UTF_8);
  }

  public int getId() {
    return myId;
  }

  @NotNull
  public String getMethodName() {
    return myMethod;
  }

  /** The request as JSON, to be written to the connection (and released once written). */
  @NotNull
  public ByteBuf getBuffer() {
    return myBuffer;
  }

  /** What the debugger takes from the "result" object of the reply. */
  @Nullable
  public abstract T readResult(@NotNull JsonObject result);

  @NotNull
  private static JsonObject args(Object... keysAndValues) {
    JsonObject object = new JsonObject();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      Object value = keysAndValues[i + 1];
      if (value != null) object.add((String)keysAndValues[i], GSON.toJsonTree(value));
    }
    return object;
  }

  /** A request whose answer is one field of the result object. */
  public abstract static class DlvObjRequest<T> extends DlvRequest<T> {
    @NotNull private final String myResultField;
    @NotNull private final Type myResultType;

    protected DlvObjRequest(@NotNull String method, @NotNull JsonObject arguments, @NotNull String resultField, @NotNull Type resultType) {
      super(method, arguments);
      myResultField = resultField;
      myResultType = resultType;
    }

    @Nullable
    @Override
    public T readResult(@NotNull JsonObject result) {
      JsonElement value = result.get(myResultField);
      return value == null || value instanceof JsonNull ? null : GSON.fromJson(value, myResultType);
    }
  }

  /** A request whose answer is the whole result object. */
  private abstract static class WholeResultRequest<T> extends DlvRequest<T> {
    @NotNull private final Class<T> myResultClass;

    WholeResultRequest(@NotNull String method, @NotNull JsonObject arguments, @NotNull Class<T> resultClass) {
      super(method, arguments);
      myResultClass = resultClass;
    }

    @Override
    public T readResult(@NotNull JsonObject result) {
      return GSON.fromJson(result, myResultClass);
    }
  }

  /** A request whose reply carries nothing; its result is always null. */
  private abstract static class VoidRequest extends DlvRequest<Object> {
    VoidRequest(@NotNull String method, @NotNull JsonObject arguments) {
      super(method, arguments);
    }

    @Override
    public Object readResult(@NotNull JsonObject result) {
      return null;
    }
  }

  /** How much of a variable Delve loads: pointers followed, nesting depth, string and array limits. */
  public static final class DlvLoadConfig {
    public boolean FollowPointers = true;
    public int MaxVariableRecurse = 1;
    public int MaxStringLen = 64;
    public int MaxArrayValues = 64;
    public int MaxStructFields = -1;

    @NotNull
    public DlvLoadConfig setFollowPointers(boolean followPointers) {
      FollowPointers = followPointers;
      return this;
    }

    @NotNull
    public DlvLoadConfig setMaxVariableRecurse(int maxVariableRecurse) {
      MaxVariableRecurse = maxVariableRecurse;
      return this;
    }

    @NotNull
    public DlvLoadConfig setMaxStringLen(int maxStringLen) {
      MaxStringLen = maxStringLen;
      return this;
    }

    @NotNull
    public DlvLoadConfig setMaxArrayValues(int maxArrayValues) {
      MaxArrayValues = maxArrayValues;
      return this;
    }

    @NotNull
    public DlvLoadConfig setMaxStructFields(int maxStructFields) {
      MaxStructFields = maxStructFields;
      return this;
    }
  }

  /** RPCServer.State: the current state; a non-blocking call answers while the program runs. */
  public static final class State extends DlvObjRequest<DlvApi.DebuggerState> {
    public State() {
      this(false);
    }

    public State(boolean nonBlocking) {
      super("State", args("NonBlocking", nonBlocking), "State", DlvApi.DebuggerState.class);
    }
  }

  /**
   * RPCServer.Command: continue, next, step, stepOut, stepInstruction, halt, rewind, call,
   * switchThread, switchGoroutine; answers the state after the command.
   */
  public static class Command extends DlvObjRequest<DlvApi.DebuggerState> {
    public Command(@NotNull @NonNls String name) {
      this(args("name", name));
    }

    Command(@NotNull JsonObject command) {
      super("Command", command, "State", DlvApi.DebuggerState.class);
    }
  }

  /** Calls a function in the stopped goroutine ("call" command), loading its return values. */
  public static final class Call extends Command {
    public Call(@NotNull String expression) {
      super(args("name", "call", "expr", expression, "ReturnInfoLoadConfig", new DlvLoadConfig()));
    }
  }

  /** Resumes a call that stopped inside the called function, loading its return values. */
  public static final class ContinueCall extends Command {
    public ContinueCall() {
      super(args("name", "continue", "ReturnInfoLoadConfig", new DlvLoadConfig()));
    }
  }

  public static final class SwitchGoroutineCommand extends Command {
    public SwitchGoroutineCommand(long goroutineId) {
      super(args("name", "switchGoroutine", "goroutineID", goroutineId));
    }
  }

  public static final class SwitchThreadCommand extends Command {
    public SwitchThreadCommand(int threadId) {
      super(args("name", "switchThread", "threadID", threadId));
    }
  }

  /** Sets a breakpoint at a line (1-based) of a file, with an optional condition. */
  public static final class CreateBreakpoint extends DlvObjRequest<DlvApi.Breakpoint> {
    public CreateBreakpoint(@NotNull String file, int line, @Nullable String condition) {
      super("CreateBreakpoint", args("Breakpoint", args("file", file, "line", line, "Cond", condition)),
            "Breakpoint", DlvApi.Breakpoint.class);
    }
  }

  public static final class ClearBreakpoint extends DlvObjRequest<DlvApi.Breakpoint> {
    public ClearBreakpoint(int id) {
      super("ClearBreakpoint", args("Id", id), "Breakpoint", DlvApi.Breakpoint.class);
    }
  }

  public static final class ListBreakpoints extends DlvObjRequest<List<DlvApi.Breakpoint>> {
    public ListBreakpoints() {
      super("ListBreakpoints", args("All", false), "Breakpoints", new TypeToken<List<DlvApi.Breakpoint>>() {}.getType());
    }
  }

  /** The stack of a goroutine, innermost frame first, as deep as the settings say. */
  public static final class Stacktrace extends DlvObjRequest<List<DlvApi.Location>> {
    public Stacktrace(long goroutineId) {
      this(goroutineId, DlvSettings.getInstance().stacktraceDepth);
    }

    public Stacktrace(long goroutineId, int depth) {
      super("Stacktrace", args("Id", goroutineId, "Depth", depth, "Full", false),
            "Locations", new TypeToken<List<DlvApi.Location>>() {}.getType());
    }
  }

  /** Evaluates an expression in a frame of a goroutine. */
  public static final class Eval extends DlvObjRequest<DlvApi.Variable> {
    public Eval(@NotNull String expression, int frame, long goroutineId) {
      this(expression, frame, goroutineId, new DlvLoadConfig());
    }

    public Eval(@NotNull String expression, int frame, long goroutineId, @NotNull DlvLoadConfig config) {
      super("Eval", args("Scope", args("GoroutineID", goroutineId, "Frame", frame), "Expr", expression, "Cfg", config),
            "Variable", DlvApi.Variable.class);
    }
  }

  /** The local variables of a frame of a goroutine. */
  public static final class ListLocalVars extends DlvObjRequest<List<DlvApi.Variable>> {
    public ListLocalVars(int frame, long goroutineId) {
      super("ListLocalVars", args("Scope", args("GoroutineID", goroutineId, "Frame", frame), "Cfg", new DlvLoadConfig()),
            "Variables", new TypeToken<List<DlvApi.Variable>>() {}.getType());
    }
  }

  /** The arguments (and named results) of the function of a frame of a goroutine. */
  public static final class ListFunctionArgs extends DlvObjRequest<List<DlvApi.Variable>> {
    public ListFunctionArgs(int frame, long goroutineId) {
      super("ListFunctionArgs", args("Scope", args("GoroutineID", goroutineId, "Frame", frame), "Cfg", new DlvLoadConfig()),
            "Args", new TypeToken<List<DlvApi.Variable>>() {}.getType());
    }
  }

  /** Page of goroutines from start, at most count of them. */
  public static final class ListGoroutines extends WholeResultRequest<DlvApi.ListGoroutinesOut> {
    public ListGoroutines(int start, int count) {
      super("ListGoroutines", args("Start", start, "Count", count), DlvApi.ListGoroutinesOut.class);
    }
  }

  /** Resolves a location expression ("main.main", "file.go:12") to program locations. */
  public static final class FindLocation extends DlvObjRequest<List<DlvApi.Location>> {
    public FindLocation(@NotNull String location) {
      super("FindLocation", args("Scope", args("GoroutineID", -1), "Loc", location),
            "Locations", new TypeToken<List<DlvApi.Location>>() {}.getType());
    }
  }

  /** The source files of the program as the binary records them. */
  public static final class ListSources extends DlvObjRequest<List<String>> {
    public ListSources() {
      super("ListSources", args("Filter", ""), "Sources", new TypeToken<List<String>>() {}.getType());
    }
  }

  public static final class GetVersion extends WholeResultRequest<DlvApi.GetVersionOut> {
    public GetVersion() {
      super("GetVersion", new JsonObject(), DlvApi.GetVersionOut.class);
    }
  }

  public static final class Recorded extends WholeResultRequest<DlvApi.RecordedOut> {
    public Recorded() {
      super("Recorded", new JsonObject(), DlvApi.RecordedOut.class);
    }
  }

  public static final class IsMulticlient extends DlvObjRequest<Boolean> {
    public IsMulticlient() {
      super("IsMulticlient", new JsonObject(), "IsMulticlient", Boolean.class);
    }
  }

  public static final class AttachedToExistingProcess extends DlvObjRequest<Boolean> {
    public AttachedToExistingProcess() {
      super("AttachedToExistingProcess", new JsonObject(), "Answer", Boolean.class);
    }
  }

  public static final class StopRecording extends VoidRequest {
    public StopRecording() {
      super("StopRecording", new JsonObject());
    }
  }

  /** Detaches from the program, killing it when asked. */
  public static final class Detach extends VoidRequest {
    public Detach(boolean kill) {
      super("Detach", args("Kill", kill));
    }
  }
}
