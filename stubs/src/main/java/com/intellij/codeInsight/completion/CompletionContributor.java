// Stand-in for the host: a set of completion providers, each for a completion type and a pattern on the position.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CompletionContributor {
  private final List<Registration> myRegistrations = new ArrayList<>();

  /** Runs the provider for completions of this type (any type if null) at positions that match the place. */
  public final void extend(@Nullable CompletionType type,
                           @NotNull ElementPattern<? extends PsiElement> place,
                           @NotNull CompletionProvider<CompletionParameters> provider) {
    myRegistrations.add(new Registration(type, place, provider));
  }

  /** Runs every provider whose type and pattern match, in the order they were registered. */
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    for (Registration registration : myRegistrations) {
      if (registration.type != null && registration.type != parameters.getCompletionType()) continue;
      ProcessingContext context = new ProcessingContext();
      if (registration.place.accepts(parameters.getPosition(), context)) {
        registration.provider.addCompletionVariants(parameters, context, result);
      }
    }
  }

  /** Called before the completion copy of the file is made; may move the replaced range. */
  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
  }

  private static final class Registration {
    final CompletionType type;
    final ElementPattern<? extends PsiElement> place;
    final CompletionProvider<CompletionParameters> provider;

    Registration(@Nullable CompletionType type, @NotNull ElementPattern<? extends PsiElement> place,
                 @NotNull CompletionProvider<CompletionParameters> provider) {
      this.type = type;
      this.place = place;
      this.provider = provider;
    }
  }
}
