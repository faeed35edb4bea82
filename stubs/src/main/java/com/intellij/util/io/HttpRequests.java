// Stand-in for the host: HttpRequests, simple HTTP requests over java.net.
package com.intellij.util.io;

import com.intellij.openapi.progress.ProgressIndicator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequests {
  private HttpRequests() {
  }

  public static @NotNull RequestBuilder request(@NotNull String url) {
    return new RequestBuilder(url, "GET", null);
  }

  public static @NotNull RequestBuilder post(@NotNull String url, @Nullable String contentType) {
    return new RequestBuilder(url, "POST", contentType);
  }

  /** An open connection: the body may be written, then the response read. */
  public interface Request {
    void write(@NotNull String data) throws IOException;

    @NotNull String readString() throws IOException;
  }

  @FunctionalInterface
  public interface RequestProcessor<T> {
    T process(@NotNull Request request) throws IOException;
  }

  static final class RequestImpl implements Request {
    private final HttpURLConnection myConnection;

    RequestImpl(@NotNull RequestBuilder builder) throws IOException {
      myConnection = (HttpURLConnection)new URL(builder.myUrl).openConnection();
      myConnection.setRequestMethod(builder.myMethod);
      myConnection.setConnectTimeout(10_000);
      myConnection.setReadTimeout(60_000);
      if (builder.myContentType != null) myConnection.setRequestProperty("Content-Type", builder.myContentType);
      if ("POST".equals(builder.myMethod)) myConnection.setDoOutput(true);
    }

    @Override
    public void write(@NotNull String data) throws IOException {
      try (OutputStream out = myConnection.getOutputStream()) {
        out.write(data.getBytes(StandardCharsets.UTF_8));
      }
    }

    @Override
    public @NotNull String readString() throws IOException {
      int code = myConnection.getResponseCode();
      // Any code from 400 up gives a plain IOException here, where the host throws its
      // HttpStatusException carrying the status code.
      if (code >= 400) throw new IOException(myConnection.getURL() + ": HTTP " + code + " " + myConnection.getResponseMessage());
      try (InputStream in = myConnection.getInputStream()) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
      }
    }

    void close() {
      myConnection.disconnect();
    }
  }

  static <T> T connect(@NotNull RequestBuilder builder, @NotNull RequestProcessor<T> processor) throws IOException {
    RequestImpl request = new RequestImpl(builder);
    try {
      return processor.process(request);
    }
    finally {
      request.close();
    }
  }

  /**
   * The indicator is ignored: nothing reports progress or checks for cancellation, which the
   * host's reader does.
   */
  static @NotNull String readString(@NotNull RequestBuilder builder, @Nullable ProgressIndicator indicator) throws IOException {
    return connect(builder, Request::readString);
  }
}
