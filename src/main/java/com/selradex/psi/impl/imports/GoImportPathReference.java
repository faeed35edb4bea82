/*
 * Extends PsiReference with queries for last-segment and absolute-path status.
 */
package com.selradex.psi.impl.imports;

import com.intellij.psi.PsiReference;

public interface GoImportPathReference extends PsiReference {
  boolean isLast();
  boolean isAbsolutePathReference();
}
