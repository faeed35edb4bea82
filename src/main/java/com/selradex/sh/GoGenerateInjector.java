/*
 * Marks the text after a go:generate directive in a flagged comment as shell script, so the
 * generator command is handled in the shell language.
 */
package com.selradex.sh;

import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.InjectedLanguagePlaces;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.sh.ShLanguage;

import org.jetbrains.annotations.NotNull;

public class GoGenerateInjector implements LanguageInjector {
  @Override
  public void getLanguagesToInject(@NotNull PsiLanguageInjectionHost host, 
                                   @NotNull InjectedLanguagePlaces injectionPlacesRegistrar) {
    if (GoPsiUtil.isFlaggedComment(host, "go:generate")) {
      // Skips the directive and one following character. For "//go:generate stringer -type=X",
      // indexOf gives 2, and 2 + 11 + 1 = 14, so "stringer -type=X" is injected.
      int index = host.getText().indexOf("go:generate") + "go:generate".length() + 1;
      // A comment with nothing after the directive gets no injection.
      if (index < host.getTextLength()) {
        injectionPlacesRegistrar.addPlace(ShLanguage.INSTANCE, TextRange.create(index, host.getTextLength()), "", "");
      }
    }
  }
}
