// Stand-in for the host: a template editing listener that does nothing unless told to.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateState;

import org.jetbrains.annotations.NotNull;

public abstract class TemplateEditingAdapter implements TemplateEditingListener {
  @Override
  public void beforeTemplateFinished(@NotNull TemplateState state, Template template) {
  }

  @Override
  public void templateFinished(@NotNull Template template, boolean brokenOff) {
  }

  @Override
  public void templateCancelled(Template template) {
  }
}
