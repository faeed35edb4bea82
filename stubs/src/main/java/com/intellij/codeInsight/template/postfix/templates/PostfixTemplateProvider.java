// Stand-in for the host: the postfix templates of a language (".if", ".not", ...) and how to store custom ones.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.codeInsight.template.postfix.templates.editable.PostfixTemplateEditor;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import java.util.Set;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PostfixTemplateProvider {
  @NotNull Set<PostfixTemplate> getTemplates();

  /** Whether the character ends a template's key when typed. */
  boolean isTerminalSymbol(char currentChar);

  void preExpand(@NotNull PsiFile file, @NotNull Editor editor);

  void afterExpand(@NotNull PsiFile file, @NotNull Editor editor);

  /** The file to check applicability in (the copy, possibly changed). */
  @NotNull PsiFile preCheck(@NotNull PsiFile copyFile, @NotNull Editor realEditor, int currentOffset);

  default @Nullable String getPresentableName() {
    return null;
  }

  /** An editor for a custom template (or the given one); null if templates cannot be edited. */
  default @Nullable PostfixTemplateEditor createEditor(@Nullable PostfixTemplate templateToEdit) {
    return null;
  }

  default @Nullable PostfixTemplate readExternalTemplate(@NotNull String id, @NotNull String name, @NotNull Element template) {
    return null;
  }

  default void writeExternalTemplate(@NotNull PostfixTemplate template, @NotNull Element parentElement) {
  }
}
