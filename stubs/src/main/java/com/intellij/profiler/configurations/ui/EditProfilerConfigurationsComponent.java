// Stand-in for the host: EditProfilerConfigurationsComponent, the settings page that lists the profiler configurations of a group.
package com.intellij.profiler.configurations.ui;

import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import javax.swing.JComponent;

public class EditProfilerConfigurationsComponent implements SearchableConfigurable {
  private final String myGroupId;

  public EditProfilerConfigurationsComponent(@NotNull String groupId, @Nullable Project project) {
    myGroupId = groupId;
  }

  @Override
  public @NotNull String getId() {
    return "profiler.configurations." + myGroupId;
  }

  @Override
  public String getDisplayName() {
    return myGroupId;
  }

  @Override
  public @Nullable JComponent createComponent() {
    return null;
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public void apply() {
  }
}
