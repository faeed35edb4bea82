/*
 * Injects the cgo language into a Go comment when that comment is one of the upper comments of a C
 * import spec, so the C preamble above import "C" is treated as cgo text.
 */
package com.selradex.cgo;

import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.InjectedLanguagePlaces;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;

import org.jetbrains.annotations.NotNull;

public class CgoInjector implements LanguageInjector {

  @Override
  public void getLanguagesToInject(@NotNull PsiLanguageInjectionHost host, @NotNull InjectedLanguagePlaces injectionPlacesRegistrar) {
    if (host instanceof PsiComment) {
      PsiFile file = host.getContainingFile();
      if (!(file instanceof GoFile)) return;

      // Only specs filed under the name C in the import map are examined, and isCImport skips any
      // that are not the real C import.
      for (GoImportSpec spec : ((GoFile)file).getImportMap().get("C")) {
        if (!spec.isCImport()) continue;

        for (PsiComment cComment : GoDocumentationProvider.getUpperComments(spec)) {
          if (cComment == host) {
            // The whole value text range of the comment becomes the injected place, and the first
            // match ends the search.
            injectionPlacesRegistrar.addPlace(CgoLanguage.INSTANCE, ElementManipulators.getValueTextRange(host), null, null);
            return;
          }
        }
      }
    }
  }
}
