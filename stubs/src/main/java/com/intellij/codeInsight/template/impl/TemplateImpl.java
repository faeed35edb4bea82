// Stand-in for the host: a live template with its abbreviation (key), group and contexts.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.TemplateContextType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TemplateImpl extends Template {
  private final String myKey;
  private final String myGroupName;
  private String myId;
  private String myDescription;
  private final List<TemplateContextType> myContexts = new ArrayList<>();

  public TemplateImpl(@NotNull String key, @NotNull String group) {
    myKey = key;
    myGroupName = group;
  }

  /** The abbreviation that is typed to expand the template. */
  public @NotNull String getKey() {
    return myKey;
  }

  public @NotNull String getGroupName() {
    return myGroupName;
  }

  public @Nullable String getId() {
    return myId;
  }

  public void setId(@Nullable String id) {
    myId = id;
  }

  public @Nullable String getDescription() {
    return myDescription;
  }

  public void setDescription(@Nullable String description) {
    myDescription = description;
  }

  /** Makes the template apply where the context type applies. */
  public void addContext(@NotNull TemplateContextType contextType) {
    myContexts.add(contextType);
  }

  public boolean isApplicable(@NotNull TemplateActionContext context) {
    for (TemplateContextType type : myContexts) {
      if (type.isInContext(context)) return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return myGroupName + "/" + myKey;
  }
}
