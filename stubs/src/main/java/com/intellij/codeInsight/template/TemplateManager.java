// Stand-in for the host: starts live templates in editors.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TemplateManager {
  public static @NotNull TemplateManager getInstance(@NotNull Project project) {
    return TemplateManagerImpl.getInstanceImpl(project);
  }

  public abstract void startTemplate(@NotNull Editor editor, @NotNull Template template);

  public abstract void startTemplate(@NotNull Editor editor, @NotNull Template template, @Nullable TemplateEditingListener listener);

  /** The template being edited in the editor, if any. */
  public abstract @Nullable Template getActiveTemplate(@NotNull Editor editor);

  /** Ends the editing of the editor's template, keeping what was typed. */
  public abstract void finishTemplate(@NotNull Editor editor);
}
