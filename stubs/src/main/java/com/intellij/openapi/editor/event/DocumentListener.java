// Stand-in for the host: DocumentListener, told before and after each change of a document.
package com.intellij.openapi.editor.event;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

public interface DocumentListener extends EventListener {
  default void beforeDocumentChange(@NotNull DocumentEvent event) {
  }

  default void documentChanged(@NotNull DocumentEvent event) {
  }
}
