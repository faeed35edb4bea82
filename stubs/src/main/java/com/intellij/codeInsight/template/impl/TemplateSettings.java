// Stand-in for the host: the live templates that are known (from the descriptor's template files).
package com.intellij.codeInsight.template.impl;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TemplateSettings {
  private static final TemplateSettings INSTANCE = new TemplateSettings();

  private final List<TemplateImpl> myTemplates = new ArrayList<>();

  public static @NotNull TemplateSettings getInstance() {
    return INSTANCE;
  }

  /** Makes a template known (the host does this for each template its template files define). */
  public synchronized void addTemplate(@NotNull TemplateImpl template) {
    myTemplates.add(template);
  }

  public synchronized @NotNull List<TemplateImpl> getTemplates() {
    return new ArrayList<>(myTemplates);
  }

  public synchronized @Nullable TemplateImpl getTemplateById(@NotNull String id) {
    for (TemplateImpl template : myTemplates) {
      if (id.equals(template.getId())) return template;
    }
    return null;
  }
}
