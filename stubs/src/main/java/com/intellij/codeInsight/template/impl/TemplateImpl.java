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

  /** A template made from text in which $NAME$ marks the variable NAME (see {@link #parseSegments}). */
  public TemplateImpl(@NotNull String key, @NotNull String string, @NotNull String group) {
    this(key, group);
    parseSegments(string);
  }

  /** A template with the same segments, variables and options, to be changed without changing this one. */
  public @NotNull TemplateImpl copy() {
    TemplateImpl copy = new TemplateImpl(myKey, myGroupName);
    for (Segment segment : getSegments()) {
      if (segment.getText() != null) copy.addTextSegment(segment.getText());
      else copy.addVariableSegment(segment.getVariableName());
    }
    copy.markParsed();
    for (Variable variable : getVariables()) {
      if (variable.getExpressionString() != null) {
        copy.addVariable(variable.getName(), variable.getExpressionString(), variable.getDefaultValueString(), variable.isAlwaysStopAt());
      }
      else {
        copy.addVariable(variable.getName(), variable.getExpression(), variable.getDefaultValueExpression(), variable.isAlwaysStopAt());
      }
    }
    copy.setToReformat(isToReformat());
    copy.setToIndent(isToIndent());
    copy.myId = myId;
    copy.myDescription = myDescription;
    copy.myContexts.addAll(myContexts);
    return copy;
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

  /** Turns the template on in the context (as a user does in the settings). */
  void addContext(@NotNull TemplateContextType context) {
    myContexts.add(context);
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
