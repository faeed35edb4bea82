/*
 * Marks PSI elements that can serve as a qualifier; it adds no methods of its own.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

public interface GoQualifier extends PsiElement {
}
