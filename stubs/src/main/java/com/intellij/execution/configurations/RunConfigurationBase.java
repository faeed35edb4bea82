// Stand-in for the host: RunConfigurationBase, a run configuration that keeps its project, factory and name.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RunConfigurationBase<T> implements RunConfiguration {
  private final Project myProject;
  private final ConfigurationFactory myFactory;
  private String myName;

  protected RunConfigurationBase(@NotNull Project project, @Nullable ConfigurationFactory factory, @Nullable String name) {
    myProject = project;
    myFactory = factory;
    myName = name;
  }

  @Override
  public final @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public ConfigurationFactory getFactory() {
    return myFactory;
  }

  @Override
  public @NotNull String getName() {
    return myName != null ? myName : "";
  }

  @Override
  public void setName(String name) {
    myName = name;
  }

  public abstract @NotNull SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

  /** The configuration's own settings are read by subclasses; the name is kept by the run manager. */
  public void readExternal(@NotNull Element element) throws InvalidDataException {
  }

  public void writeExternal(@NotNull Element element) throws WriteExternalException {
  }
}
