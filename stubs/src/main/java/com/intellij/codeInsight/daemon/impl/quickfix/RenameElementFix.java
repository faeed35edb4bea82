// Stand-in for the host: a fix that renames an element (and its references) to a given name, offered when the element's
// language's names validator (lang.namesValidator) takes the name for an identifier.
package com.intellij.codeInsight.daemon.impl.quickfix;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.refactoring.NamesValidator;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.rename.RenameProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameElementFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private static final LanguageExtension<NamesValidator> VALIDATORS = new LanguageExtension<>("com.intellij.lang.namesValidator");

  private final String myNewName;
  private final String myText;

  public RenameElementFix(@NotNull PsiNamedElement element, @NotNull String newName) {
    this(element, newName, "Rename '" + element.getName() + "' to '" + newName + "'");
  }

  public RenameElementFix(@NotNull PsiNamedElement element, @NotNull String newName, @NotNull String text) {
    super(element);
    myNewName = newName;
    myText = text;
  }

  @Override
  public @NotNull String getText() {
    return myText;
  }

  @Override
  public @NotNull String getFamilyName() {
    return "Rename element";
  }

  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement,
                             @NotNull PsiElement endElement) {
    if (!(startElement instanceof PsiNamedElement) || !startElement.isWritable()) return false;
    NamesValidator validator = VALIDATORS.forLanguage(startElement.getLanguage());
    return validator == null || validator.isIdentifier(myNewName, project);
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    new RenameProcessor(project, startElement, myNewName, false, false).run();
  }

  /** The rename manages its own changes. */
  @Override
  public boolean startInWriteAction() {
    return false;
  }
}
