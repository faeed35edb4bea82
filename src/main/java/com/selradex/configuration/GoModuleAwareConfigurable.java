/*
 * Base for a settings page that holds one per-module configurable for each Go module of the
 * project, each made by the subclass's createModuleConfigurable. createComponent rebuilds the
 * module map on every call. It shows a label when there are no modules, the single form when there
 * is one, and a tab per module otherwise. isModified, apply, reset and disposeUIResources pass
 * through to every configurable held. The map is filled only by createComponent, so before that
 * call, and after disposal, the page reports no change and applies nothing.
 */
package com.selradex.configuration;

import com.selradex.sdk.GoSdkUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A settings page made of one form per Go module of the project: the form itself for a single
 * module, a tab per module for several.
 */
public abstract class GoModuleAwareConfigurable implements Configurable {
  @NotNull private final Project myProject;
  @NotNull @Nls private final String myDisplayName;
  @Nullable private final String myHelpTopic;
  /**
   * Insertion order follows getGoModules, so tabs appear in that order.
   */
  @NotNull private final Map<Module, UnnamedConfigurable> myConfigurables = new LinkedHashMap<>();

  protected GoModuleAwareConfigurable(@NotNull Project project, @NotNull @Nls String displayName, @Nullable String helpTopic) {
    myProject = project;
    myDisplayName = displayName;
    myHelpTopic = helpTopic;
  }

  @NotNull
  protected abstract UnnamedConfigurable createModuleConfigurable(Module module);

  @NotNull
  protected Project getProject() {
    return myProject;
  }

  @Override
  public @Nls String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public @Nullable String getHelpTopic() {
    return myHelpTopic;
  }

  @Override
  public @Nullable JComponent createComponent() {
    // Drops the forms from any earlier call before building new ones.
    myConfigurables.clear();
    for (Module module : GoSdkUtil.getGoModules(myProject)) {
      myConfigurables.put(module, createModuleConfigurable(module));
    }
    // With no modules the map stays empty, so the loops below do nothing.
    if (myConfigurables.isEmpty()) return new JLabel("No Go modules in the project");
    if (myConfigurables.size() == 1) return myConfigurables.values().iterator().next().createComponent();
    JTabbedPane tabs = new JTabbedPane();
    myConfigurables.forEach((module, configurable) -> tabs.addTab(module.getName(), configurable.createComponent()));
    return tabs;
  }

  @Override
  public boolean isModified() {
    for (UnnamedConfigurable configurable : myConfigurables.values()) {
      // Stops at the first modified form.
      if (configurable.isModified()) return true;
    }
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
    for (UnnamedConfigurable configurable : myConfigurables.values()) {
      // A ConfigurationException from one module stops the loop; modules applied before it keep
      // their new settings.
      configurable.apply();
    }
  }

  @Override
  public void reset() {
    for (UnnamedConfigurable configurable : myConfigurables.values()) {
      configurable.reset();
    }
  }

  @Override
  public void disposeUIResources() {
    for (UnnamedConfigurable configurable : myConfigurables.values()) {
      configurable.disposeUIResources();
    }
    // Cleared after disposal so that later calls reach no disposed form.
    myConfigurables.clear();
  }
}
