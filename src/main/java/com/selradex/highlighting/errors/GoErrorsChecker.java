/*
 * Abstract PSI visitor that stores the annotation holder its subclasses use to report problems.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.psi.GoVisitor;

import org.jetbrains.annotations.NotNull;

public abstract class GoErrorsChecker extends GoVisitor {
  @NotNull protected final GoAnnotationHolder myHolder;

  protected GoErrorsChecker(@NotNull GoAnnotationHolder holder) {
    myHolder = holder;
  }
}
