// Stand-in for the host: the settings panel that edits a custom postfix template.
package com.intellij.codeInsight.template.postfix.templates.editable;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public interface PostfixTemplateEditor {
  /** A template with the id and name, made from what was edited. */
  @NotNull PostfixTemplate createTemplate(@NotNull String templateId, @NotNull String templateName);

  @NotNull JComponent getComponent();
}
