// Stand-in for the host: the insert handler that leaves the inserted lookup string as it is.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import org.jetbrains.annotations.NotNull;

public class BasicInsertHandler<T extends LookupElement> implements InsertHandler<T> {
  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull T item) {
  }
}
