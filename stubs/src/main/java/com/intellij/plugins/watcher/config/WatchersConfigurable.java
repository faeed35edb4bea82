// Stand-in for the host: WatchersConfigurable, the settings page that lists a project's file watchers.
package com.intellij.plugins.watcher.config;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.plugins.watcher.model.ProjectTasksOptions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;

public class WatchersConfigurable implements Configurable {
  private final Project myProject;

  public WatchersConfigurable(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public String getDisplayName() {
    return "File Watchers";
  }

  @Override
  public @Nullable JComponent createComponent() {
    DefaultListModel<String> model = new DefaultListModel<>();
    ProjectTasksOptions.getInstance(myProject).getTasks().forEach(task -> model.addElement(task.first.getName() + (task.second ? "" : " (off)")));
    return new JList<>(model);
  }

  @Override
  public boolean isModified() {
    return false;
  }

  /**
   * This stub lists watchers read-only: isModified never reports a change and apply saves nothing,
   * unlike the host page, where watchers are edited.
   */
  @Override
  public void apply() {
  }
}
