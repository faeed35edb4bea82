// Stand-in for the host: receives the annotations an annotator makes for the element it checks.
package com.intellij.lang.annotation;

import org.jetbrains.annotations.NotNull;

public interface AnnotationHolder {
  /** Starts an annotation with a message; it is added when the builder's create() is called. */
  @NotNull AnnotationBuilder newAnnotation(@NotNull HighlightSeverity severity, @NotNull String message);

  /** Starts an annotation without a message (only colours the text). */
  @NotNull AnnotationBuilder newSilentAnnotation(@NotNull HighlightSeverity severity);

  @NotNull AnnotationSession getCurrentAnnotationSession();

  /** Whether the annotations are gathered outside of an editor. */
  boolean isBatchMode();
}
