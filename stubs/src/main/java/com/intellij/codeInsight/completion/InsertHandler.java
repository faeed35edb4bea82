// Stand-in for the host: runs after a completion item's lookup string was put into the document.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface InsertHandler<T extends LookupElement> {
  void handleInsert(@NotNull InsertionContext context, @NotNull T item);
}
