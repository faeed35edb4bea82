package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;

/**
 * An element whose type is written out only sometimes, e.g. "var x = 1" against "var x int".
 */
public interface GoOptionalRawTypeOwner extends GoCompositeElement {
  @Nullable
  default GoType getRawType() {
    return PsiTreeUtil.getStubChildOfType(this, GoType.class);
  }
}
