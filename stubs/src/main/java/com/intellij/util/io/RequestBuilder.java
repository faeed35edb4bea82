// Stand-in for the host: RequestBuilder, an HTTP request to be sent.
package com.intellij.util.io;

import com.intellij.openapi.progress.ProgressIndicator;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RequestBuilder {
  final String myUrl;
  final String myMethod;
  final String myContentType;

  RequestBuilder(@NotNull String url, @NotNull String method, @Nullable String contentType) {
    myUrl = url;
    myMethod = method;
    myContentType = contentType;
  }

  public <T> T connect(@NotNull HttpRequests.RequestProcessor<T> processor) throws IOException {
    return HttpRequests.connect(this, processor);
  }

  /** The response body as text (UTF-8). */
  public @NotNull String readString(@Nullable ProgressIndicator indicator) throws IOException {
    return HttpRequests.readString(this, indicator);
  }
}
