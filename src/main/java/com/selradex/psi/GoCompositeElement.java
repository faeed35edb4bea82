/*
 * Base PSI element whose shouldGoDeeper hint is true unless an implementation overrides it.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

public interface GoCompositeElement extends PsiElement {
  default boolean shouldGoDeeper() { return true; }
}
