/*
 * Returns the element's first GoType stub child as its raw type. When there is none, it throws
 * IllegalArgumentException carrying the text of the element and its parent.
 */
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

public interface GoRawTypeOwner extends GoCompositeElement {
  @NotNull
  default GoType getRawType() {
    GoType child = PsiTreeUtil.getStubChildOfType(this, GoType.class);
    if (child == null) {
      throw new IllegalArgumentException("Stub child of type GoType is null\n element=" + getText() + "\n parent=" + getParent().getText());
    }
    return child;
  }
}
