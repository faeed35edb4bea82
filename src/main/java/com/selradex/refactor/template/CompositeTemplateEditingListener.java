/*
 * Lets one template carry several editing listeners: the list starts empty, addListener appends to
 * it, and each of the three callbacks hands its arguments on unchanged.
 */
package com.selradex.refactor.template;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingListener;
import com.intellij.codeInsight.template.impl.TemplateState;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Passes each template editing event on to every listener added, in the order they were added.
 */
public class CompositeTemplateEditingListener implements TemplateEditingListener {
  /**
   * A listener added twice is kept twice and hears each event twice.
   */
  private final List<TemplateEditingListener> myListeners = new ArrayList<>();

  public void addListener(@NotNull TemplateEditingListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void beforeTemplateFinished(@NotNull TemplateState state, Template template) {
    // forEach stops at the first exception, so a listener that throws keeps the ones after it from
    // hearing the event.
    myListeners.forEach(l -> l.beforeTemplateFinished(state, template));
  }

  @Override
  public void templateFinished(@NotNull Template template, boolean brokenOff) {
    myListeners.forEach(l -> l.templateFinished(template, brokenOff));
  }

  @Override
  public void templateCancelled(Template template) {
    myListeners.forEach(l -> l.templateCancelled(template));
  }
}
