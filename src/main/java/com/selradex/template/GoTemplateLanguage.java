package com.selradex.template;

import com.intellij.lang.Language;

/**
 * The language of Go's text/template and html/template files: text with {{ }} actions.
 */
public class GoTemplateLanguage extends Language {
  public static final GoTemplateLanguage INSTANCE = new GoTemplateLanguage();

  private GoTemplateLanguage() {
    super("GoTemplate");
  }

  @Override
  public String getDisplayName() {
    return "Go Template";
  }
}
