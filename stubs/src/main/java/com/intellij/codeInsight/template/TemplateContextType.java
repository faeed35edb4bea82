// Stand-in for the host: a kind of place where live templates apply.
package com.intellij.codeInsight.template;

import org.jetbrains.annotations.NotNull;

public abstract class TemplateContextType {
  private final String myPresentableName;

  protected TemplateContextType(@NotNull String presentableName) {
    myPresentableName = presentableName;
  }

  public abstract boolean isInContext(@NotNull TemplateActionContext templateActionContext);
}
