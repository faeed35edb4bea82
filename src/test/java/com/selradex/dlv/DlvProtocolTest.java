/*
 * Exercises the Delve JSON-RPC layer without a running debugger. Requests are serialized and
 * compared with the expected JSON. Replies are fed by hand to a DlvCommandProcessor whose outgoing
 * messages are captured in a list. Each reply test sends a request, reads the generated id back
 * from the captured text, stamps that id onto a recorded or inline reply, and passes the reply to
 * processReply, which settles the promise that send returned. The recorded replies are loaded as
 * resources next to this class.
 */
package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi;
import com.selradex.dlv.protocol.DlvRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.jetbrains.concurrency.Promise;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DlvProtocolTest {
  /**
   * Text of each message the processor writes, in send order. JUnit makes a new instance for each
   * test, so index 0 is that test's own request.
   */
  private final List<String> mySent = new ArrayList<>();
  /**
   * The writer decodes each outgoing buffer as UTF-8, releases it after copying, and returns true
   * for every write.
   */
  private final DlvCommandProcessor myProcessor = new DlvCommandProcessor(buffer -> {
    mySent.add(buffer.toString(StandardCharsets.UTF_8));
    buffer.release();
    return true;
  });

  @Test
  void requestsAreWrittenAsJsonRpc() {
    // The arguments give Frame 0 and GoroutineID 1 in the expected Scope. Only MaxArrayValues is
    // set to 10, so the other Cfg fields appear at the values a new load config starts with.
    DlvRequest.Eval eval = new DlvRequest.Eval("nums", 0, 1, new DlvRequest.DlvLoadConfig().setMaxArrayValues(10));
    JsonObject expected = JsonParser.parseString(
      "{\"method\":\"RPCServer.Eval\",\"params\":[{\"Scope\":{\"GoroutineID\":1,\"Frame\":0},\"Expr\":\"nums\"," +
      "\"Cfg\":{\"FollowPointers\":true,\"MaxVariableRecurse\":1,\"MaxStringLen\":64,\"MaxArrayValues\":10,\"MaxStructFields\":-1}}]," +
      "\"id\":" + eval.getId() + "}").getAsJsonObject();
    // Comparing parsed JSON makes the check independent of key order and whitespace.
    assertEquals(expected, JsonParser.parseString(eval.getBuffer().toString(StandardCharsets.UTF_8)));
    // The trailing newline is checked on the raw text, because parsing would drop it.
    assertTrue(eval.getBuffer().toString(StandardCharsets.UTF_8).endsWith("\n"));

    // With null as the third argument, the breakpoint object carries only file and line.
    DlvRequest.CreateBreakpoint breakpoint = new DlvRequest.CreateBreakpoint("/home/dev/calc/main.go", 9, null);
    assertEquals(JsonParser.parseString(
      "{\"method\":\"RPCServer.CreateBreakpoint\",\"params\":[{\"Breakpoint\":{\"file\":\"/home/dev/calc/main.go\",\"line\":9}}]," +
      "\"id\":" + breakpoint.getId() + "}"), JsonParser.parseString(breakpoint.getBuffer().toString(StandardCharsets.UTF_8)));

    // A goroutine switch goes through the generic Command method, with the command name and
    // goroutine id in one params object.
    DlvRequest.Command command = new DlvRequest.SwitchGoroutineCommand(7);
    assertEquals(JsonParser.parseString(
      "{\"method\":\"RPCServer.Command\",\"params\":[{\"name\":\"switchGoroutine\",\"goroutineID\":7}],\"id\":" + command.getId() + "}"),
                 JsonParser.parseString(command.getBuffer().toString(StandardCharsets.UTF_8)));
  }

  @Test
  void recordedStateReplyIsReadBack() throws Exception {
    Promise<DlvApi.DebuggerState> promise = myProcessor.send(new DlvRequest.State(true));
    assertEquals(1, mySent.size());
    // The request generates its own id, so the id is read back from what was written.
    int id = JsonParser.parseString(mySent.get(0)).getAsJsonObject().get("id").getAsInt();
    // The recorded reply receives the live id before it is processed; assertTrue expects
    // processReply to accept it.
    assertTrue(myProcessor.processReply(withId(read("state-reply.json"), id)));

    // The one-second limit stops a promise that is never resolved from hanging the test.
    DlvApi.DebuggerState state = promise.blockingGet(1, TimeUnit.SECONDS);
    assertNotNull(state);
    assertFalse(state.running);
    assertFalse(state.exited);
    assertNotNull(state.currentThread);
    assertEquals(9, state.currentThread.line);
    assertNotNull(state.currentThread.breakPoint);
    assertEquals(1, state.currentThread.breakPoint.id);
    assertNotNull(state.currentGoroutine);
    assertEquals(1, state.currentGoroutine.id);
    assertEquals("main.main", state.currentGoroutine.userCurrentLoc.functionName());
    assertEquals("runtime.rt0_go", state.currentGoroutine.goStatementLoc.function.name);
    assertNotNull(state.threads);
    assertEquals(1, state.threads.size());
    // Once it has been answered, the request no longer counts as pending.
    assertFalse(myProcessor.hasPendingRequests());
  }

  @Test
  void recordedEvalReplyIsReadBack() throws Exception {
    Promise<DlvApi.Variable> promise = myProcessor.send(new DlvRequest.Eval("nums", 0, 1));
    int id = JsonParser.parseString(mySent.get(0)).getAsJsonObject().get("id").getAsInt();
    assertTrue(myProcessor.processReply(withId(read("eval-reply.json"), id)));

    DlvApi.Variable nums = promise.blockingGet(1, TimeUnit.SECONDS);
    assertNotNull(nums);
    assertTrue(nums.isSlice());
    assertEquals("[]int", nums.type);
    assertEquals(3, nums.len);
    assertEquals(4, nums.cap);
    assertEquals(List.of("1", "2", "3"), nums.children().stream().map(v -> v.value).toList());
  }

  @Test
  void serverErrorRejectsTheRequest() {
    Promise<DlvApi.Breakpoint> promise = myProcessor.send(new DlvRequest.CreateBreakpoint("/nowhere.go", 3, null));
    int id = JsonParser.parseString(mySent.get(0)).getAsJsonObject().get("id").getAsInt();
    // A non-null error field rejects the promise with that text as its message, even though result
    // is null.
    assertTrue(myProcessor.processReply("{\"id\":" + id + ",\"result\":null,\"error\":\"could not find file /nowhere.go\"}"));
    List<String> errors = new ArrayList<>();
    // The handler is registered after the rejection, and the assertion right after it expects the
    // error to be collected already.
    promise.onError(e -> errors.add(e.getMessage()));
    assertEquals(List.of("could not find file /nowhere.go"), errors);
  }

  /**
   * Sets or overwrites the id field, so a reply recorded under any id answers the current request.
   */
  private static String withId(String reply, int id) {
    JsonObject object = JsonParser.parseString(reply).getAsJsonObject();
    object.addProperty("id", id);
    return object.toString();
  }

  /**
   * Resolves the name relative to this class's package. A missing resource fails the test through
   * assertNotNull instead of reaching readAllBytes.
   */
  private String read(String name) throws IOException {
    try (InputStream stream = getClass().getResourceAsStream(name)) {
      assertNotNull(stream);
      return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
