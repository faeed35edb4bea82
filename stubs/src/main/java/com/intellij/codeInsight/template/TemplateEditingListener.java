// Stand-in for the host: is told how the editing of a template ends.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateState;

import org.jetbrains.annotations.NotNull;

public interface TemplateEditingListener {
  void beforeTemplateFinished(@NotNull TemplateState state, Template template);

  void templateFinished(@NotNull Template template, boolean brokenOff);

  void templateCancelled(Template template);
}
