package com.selradex.psi;

import org.jetbrains.annotations.NotNull;

/**
 * Visitor of Go files and Go PSI elements; a Go file comes to visitGoFile, which falls through to
 * visitFile.
 */
public class GoVisitor extends GoVisitorBase {
  public void visitGoFile(@NotNull GoFile file) {
    visitFile(file);
  }
}
