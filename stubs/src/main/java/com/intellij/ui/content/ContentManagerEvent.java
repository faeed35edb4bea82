// Stand-in for the host: ContentManagerEvent, a tab was added, removed or selected.
package com.intellij.ui.content;

import java.util.EventObject;

import org.jetbrains.annotations.NotNull;

public class ContentManagerEvent extends EventObject {
  private final Content myContent;
  private final ContentOperation myOperation;

  public ContentManagerEvent(@NotNull Object source, @NotNull Content content, @NotNull ContentOperation operation) {
    super(source);
    myContent = content;
    myOperation = operation;
  }

  public @NotNull Content getContent() {
    return myContent;
  }

  public @NotNull ContentOperation getOperation() {
    return myOperation;
  }

  public enum ContentOperation {
    add, remove, undefined
  }
}
