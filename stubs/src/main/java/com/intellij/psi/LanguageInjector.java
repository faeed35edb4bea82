// Stand-in for the host: an extension that names the languages injected into a host.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface LanguageInjector {
  void getLanguagesToInject(@NotNull PsiLanguageInjectionHost host, @NotNull InjectedLanguagePlaces injectionPlacesRegistrar);
}
