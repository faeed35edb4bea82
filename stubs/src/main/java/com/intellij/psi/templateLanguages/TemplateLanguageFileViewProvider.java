// Stand-in for the host: the view provider of a template file, which holds a template language over a data language.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;

public interface TemplateLanguageFileViewProvider extends FileViewProvider {
  @NotNull
  Language getTemplateDataLanguage();
}
