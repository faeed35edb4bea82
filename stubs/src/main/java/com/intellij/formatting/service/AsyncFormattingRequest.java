// Stand-in for the host: a request to format a document's text outside the IDE (by a tool).
package com.intellij.formatting.service;

import com.intellij.formatting.FormattingContext;

import org.jetbrains.annotations.NotNull;

public interface AsyncFormattingRequest {
  /** The text to format, as it was when the request was made. */
  @NotNull String getDocumentText();

  @NotNull FormattingContext getContext();

  /** The formatted text, which replaces the document's text. */
  void onTextReady(@NotNull String updatedText);

  void onError(@NotNull String title, @NotNull String message);
}
