// Stand-in for the host: a reference that may resolve to several elements.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiPolyVariantReference extends PsiReference {
  ResolveResult @NotNull [] multiResolve(boolean incompleteCode);
}
