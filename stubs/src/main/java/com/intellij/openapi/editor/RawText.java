// Stand-in for the host: RawText, the text of a clipboard entry as it was copied.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public final class RawText {
  public final @NotNull String rawText;

  public RawText(@NotNull String rawText) {
    this.rawText = rawText;
  }
}
