// Stand-in for the host: keeps the reference providers that contributors register, and asks the matching
// ones, those of the element's language, for an element's references.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

public class PsiReferenceRegistrar {
  private static final PsiReferenceRegistrar INSTANCE = new PsiReferenceRegistrar();

  private final List<ElementPattern<? extends PsiElement>> myPatterns = new CopyOnWriteArrayList<>();
  private final List<PsiReferenceProvider> myProviders = new CopyOnWriteArrayList<>();
  private final List<String> myLanguages = new CopyOnWriteArrayList<>();
  private String myLanguage;

  protected PsiReferenceRegistrar() {
  }

  /**
   * Lets a contributor register its providers for the language of the given id (the host calls this for each one the
   * descriptor names, with its language attribute; none or "any" for all languages).
   */
  public static void register(@NotNull PsiReferenceContributor contributor, String languageId) {
    synchronized (INSTANCE) {
      INSTANCE.myLanguage = "any".equals(languageId) ? null : languageId;
      contributor.registerReferenceProviders(INSTANCE);
    }
  }

  public void registerReferenceProvider(@NotNull ElementPattern<? extends PsiElement> pattern, @NotNull PsiReferenceProvider provider) {
    synchronized (this) {
      myPatterns.add(pattern);
      myProviders.add(provider);
      myLanguages.add(myLanguage == null ? "" : myLanguage);
    }
  }

  /** The references that the providers registered for patterns matching the element give it. */
  public static PsiReference @NotNull [] getReferencesFromProviders(@NotNull PsiElement element) {
    List<PsiReference> result = Collections.emptyList();
    for (int i = 0; i < INSTANCE.myProviders.size(); i++) {
      ProcessingContext context = new ProcessingContext();
      String language = INSTANCE.myLanguages.get(i);
      if (!language.isEmpty() && !language.equals(element.getLanguage().getID())) continue;
      if (INSTANCE.myPatterns.get(i).accepts(element, context)) {
        PsiReference[] references = INSTANCE.myProviders.get(i).getReferencesByElement(element, context);
        if (references.length > 0) {
          if (result.isEmpty()) result = new ArrayList<>();
          Collections.addAll(result, references);
        }
      }
    }
    return result.toArray(PsiReference.EMPTY_ARRAY);
  }
}
