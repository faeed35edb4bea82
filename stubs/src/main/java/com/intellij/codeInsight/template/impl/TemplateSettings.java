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
