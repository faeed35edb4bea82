/*
 * Registers two basic-completion providers, each chosen by the tree position of the identifier at
 * the caret. Keyword suggestions apply at the top level of a file. Import-path suggestions apply
 * inside a module specification.
 */
package com.selradex.vgo.mod.completion;

import com.selradex.vgo.mod.VgoLanguage;
import com.selradex.vgo.mod.psi.VgoFile;
import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.selradex.vgo.mod.psi.VgoTypes;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;

import org.jetbrains.annotations.NotNull;

public class VgoCompletionContributor extends CompletionContributor {
  public VgoCompletionContributor() {
    extend(CompletionType.BASIC, topLevelPattern(), new VgoKeywordCompletionProvider());
    extend(CompletionType.BASIC, dependencyNamePattern(), new VgoDependencyNameCompletionProvider());
  }

  @NotNull
  private static PsiElementPattern.Capture<PsiElement> topLevelPattern() {
    // Matches a vgo identifier whose parent is the file itself, or an error element directly under
    // the file. That second case covers incomplete top-level text that the parser could only wrap
    // in an error.
    PsiElementPattern.Capture<PsiElement> complete = PlatformPatterns.psiElement(VgoTypes.IDENTIFIER)
      .withLanguage(VgoLanguage.INSTANCE)
      .withParent(
        StandardPatterns.or(PlatformPatterns.psiElement(VgoFile.class),
                            PlatformPatterns.psiElement(PsiErrorElement.class).withParent(VgoFile.class))
      );
    return complete;
  }

  @NotNull
  private static PsiElementPattern.Capture<PsiElement> dependencyNamePattern() {
    // Matches any IDENTIFIER token whose parent is a VgoModuleSpec. No language filter is applied
    // here.
    PsiElementPattern.Capture<PsiElement> complete = PlatformPatterns.psiElement().withElementType(VgoTypes.IDENTIFIER)
      .withParent(VgoModuleSpec.class);
    return complete;
  }
}
