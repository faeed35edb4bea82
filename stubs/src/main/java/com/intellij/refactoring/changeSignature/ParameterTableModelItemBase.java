// Stand-in for the host: a row of the parameter table: the parameter and code fragments for its type and default value.
package com.intellij.refactoring.changeSignature;

import com.intellij.psi.PsiCodeFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ParameterTableModelItemBase<P extends ParameterInfo> {
  public final @NotNull P parameter;
  public final PsiCodeFragment typeCodeFragment;
  public final PsiCodeFragment defaultValueCodeFragment;

  public ParameterTableModelItemBase(@NotNull P parameter, @Nullable PsiCodeFragment typeCodeFragment,
                                     @Nullable PsiCodeFragment defaultValueCodeFragment) {
    this.parameter = parameter;
    this.typeCodeFragment = typeCodeFragment;
    this.defaultValueCodeFragment = defaultValueCodeFragment;
  }

  /** Whether the type is variadic (...T). */
  public abstract boolean isEllipsisType();
}
