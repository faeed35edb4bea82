// Stand-in for the host: DefaultChooseByNameItemProvider, matches the model's names against the typed pattern.
package com.intellij.ide.util.gotoByName;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public class DefaultChooseByNameItemProvider implements ChooseByNameItemProvider {
  private final @Nullable PsiElement myContext;

  public DefaultChooseByNameItemProvider(@Nullable PsiElement context) {
    myContext = context;
  }

  public @Nullable PsiElement getContext() {
    return myContext;
  }
}
