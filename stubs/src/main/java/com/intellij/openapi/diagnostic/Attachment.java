// Stand-in for the host: Attachment, a named text attached to a logged error.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;

public class Attachment {
  private final String myPath;
  private final String myContent;

  public Attachment(@NotNull String path, @NotNull String content) {
    myPath = path;
    myContent = content;
  }

  public @NotNull String getPath() {
    return myPath;
  }

  @Override
  public String toString() {
    return myPath + ":\n" + myContent;
  }
}
