/*
 * Contract for a named var or const: its type under a resolve state, its constant value and its
 * initializer expression.
 */
package com.selradex.psi;

import com.selradex.util.Value;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.Nullable;

public interface GoVarOrConstDefinition extends GoNamedElement {
  @Nullable
  GoType getGoTypeInner(ResolveState context);

  @Nullable
  Value getValue();

  @Nullable
  GoExpression findExpression();
}
