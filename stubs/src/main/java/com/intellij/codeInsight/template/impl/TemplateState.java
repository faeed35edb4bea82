// Stand-in for the host: a template while it is being put into an editor.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingListener;
import com.intellij.openapi.editor.Editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TemplateState {
  private final Editor myEditor;
  private final Template myTemplate;
  private final Map<Object, Object> myProperties = new HashMap<>();
  private final List<TemplateEditingListener> myListeners = new ArrayList<>();

  TemplateState(@NotNull Editor editor, @NotNull Template template) {
    myEditor = editor;
    myTemplate = template;
  }

  public @NotNull Editor getEditor() {
    return myEditor;
  }

  public @NotNull Template getTemplate() {
    return myTemplate;
  }

  /** Data that the template's expressions share while it is being put in. */
  public @NotNull Map<Object, Object> getProperties() {
    return myProperties;
  }

  public void addTemplateStateListener(@NotNull TemplateEditingListener listener) {
    myListeners.add(listener);
  }

  @NotNull List<TemplateEditingListener> getListeners() {
    return myListeners;
  }
}
