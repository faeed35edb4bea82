// Stand-in for the host: a PSI file holding a piece of code parsed in the context of another element.
package com.intellij.psi;

import com.intellij.psi.search.GlobalSearchScope;

public interface PsiCodeFragment extends PsiFile {
  void forceResolveScope(GlobalSearchScope scope);

  GlobalSearchScope getForcedResolveScope();
}
