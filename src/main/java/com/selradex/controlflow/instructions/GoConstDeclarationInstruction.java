/*
 * Control flow instruction for one Go const declaration; it only passes the builder and
 * declaration to its generic superclass.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoConstDeclaration;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

public class GoConstDeclarationInstruction extends GoPsiInstruction<GoConstDeclaration> {

  public GoConstDeclarationInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoConstDeclaration element) {
    super(builder, element);
  }
}
