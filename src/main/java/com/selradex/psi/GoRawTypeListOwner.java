/*
 * Collects this element's GoType children in order, through PsiTreeUtil's stub-aware child lookup.
 */
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface GoRawTypeListOwner extends GoCompositeElement {
  @NotNull
  default List<GoType> getRawTypeList() {
    return PsiTreeUtil.getStubChildrenOfTypeAsList(this, GoType.class);
  }
}
