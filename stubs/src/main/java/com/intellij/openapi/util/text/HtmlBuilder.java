// Stand-in for the host: HtmlBuilder, builds HTML from text (escaped) and chunks.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;

public final class HtmlBuilder {
  private final StringBuilder myBuilder = new StringBuilder();

  public @NotNull HtmlBuilder append(@NotNull String text) {
    return append(HtmlChunk.text(text));
  }

  public @NotNull HtmlBuilder append(@NotNull HtmlChunk chunk) {
    chunk.appendTo(myBuilder);
    return this;
  }

  public @NotNull HtmlBuilder appendRaw(@NotNull String html) {
    myBuilder.append(html);
    return this;
  }

  public @NotNull HtmlBuilder br() {
    myBuilder.append("<br/>");
    return this;
  }

  public boolean isEmpty() {
    return myBuilder.length() == 0;
  }

  public @NotNull HtmlChunk.Element wrapWith(@NotNull String tagName) {
    return HtmlChunk.raw(myBuilder.toString()).wrapWith(tagName);
  }

  @Override
  public String toString() {
    return myBuilder.toString();
  }
}
