package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

/**
 * Sends requests to the Delve server and settles each one's promise when the reply with its id
 * comes back: with what the request reads from "result", or rejected with the text of "error".
 */
public class DlvCommandProcessor {
  /** An error that the Delve server answered a request with; the message is the server's text. */
  public static final class DlvServerError extends RuntimeException {
    public DlvServerError(@NotNull String message) {
      super(message);
    }
  }

  @NotNull private final Predicate<ByteBuf> myWriter;
  private final Map<Integer, Pending<?>> myPending = new ConcurrentHashMap<>();

  /**
   * @param writer writes a request to the connection and takes over its buffer; false when the
   *               connection is closed
   */
  public DlvCommandProcessor(@NotNull Predicate<ByteBuf> writer) {
    myWriter = writer;
  }

  @NotNull
  public <T> Promise<T> send(@NotNull DlvRequest<T> request) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    myPending.put(request.getId(), new Pending<>(request, promise));
    if (!myWriter.test(request.getBuffer())) {
      myPending.remove(request.getId());
      promise.setError(new DlvServerError("Connection to the debugger is closed"));
    }
    return promise;
  }

  /**
   * Handles one reply of the server, {"id":N,"result":{...},"error":null}; returns false when it
   * is not a reply to a pending request.
   */
  public boolean processReply(@NotNull String text) {
    JsonObject reply;
    try {
      JsonElement element = JsonParser.parseString(text);
      if (!element.isJsonObject()) return false;
      reply = element.getAsJsonObject();
    }
    catch (JsonParseException e) {
      DlvVm.LOG.warn("Cannot parse a reply of the debugger: " + text, e);
      return false;
    }
    JsonElement id = reply.get("id");
    Pending<?> pending = id != null && id.isJsonPrimitive() ? myPending.remove(id.getAsInt()) : null;
    if (pending == null) return false;
    JsonElement error = reply.get("error");
    if (error != null && !error.isJsonNull()) {
      pending.promise.setError(new DlvServerError(error.isJsonPrimitive() ? error.getAsString() : error.toString()));
      return true;
    }
    JsonElement result = reply.get("result");
    pending.complete(result != null && result.isJsonObject() ? result.getAsJsonObject() : new JsonObject());
    return true;
  }

  /** Rejects every request still waiting, once the connection is gone. */
  public void closed(@Nullable String reason) {
    List<Pending<?>> pending = new ArrayList<>(myPending.values());
    myPending.clear();
    for (Pending<?> request : pending) {
      request.promise.setError(new DlvServerError(reason != null ? reason : "Connection to the debugger is closed"));
    }
  }

  public boolean hasPendingRequests() {
    return !myPending.isEmpty();
  }

  private static final class Pending<T> {
    final DlvRequest<T> request;
    final AsyncPromise<T> promise;

    Pending(@NotNull DlvRequest<T> request, @NotNull AsyncPromise<T> promise) {
      this.request = request;
      this.promise = promise;
    }

    void complete(@NotNull JsonObject result) {
      T value;
      try {
        value = request.readResult(result);
      }
      catch (RuntimeException e) {
        promise.setError(e);
        return;
      }
      promise.setResult(value);
    }
  }
}
