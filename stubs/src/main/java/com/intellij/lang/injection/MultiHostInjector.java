// Stand-in for the host: an extension that injects languages into elements, possibly across several hosts.
package com.intellij.lang.injection;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MultiHostInjector {
  void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement context);

  @NotNull
  List<? extends Class<? extends PsiElement>> elementsToInjectIn();
}
