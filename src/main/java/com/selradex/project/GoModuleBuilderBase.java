/*
 * Adds the project wizard's module builder for Go modules, with the settings UI and values coming
 * from a GoProjectGeneratorPeer. The wizard calls modifyProjectTypeStep first, which records
 * whether a new project is being created and embeds the peer's panel. createProject fires a
 * setup-start event. setupRootModel adds the content entry and registers the builder as its own
 * listener. moduleCreated then unregisters it, applies the SDK and Go support, runs the subclass
 * hook and, for new projects only, fires the setup-finish event.
 */
package com.selradex.project;

import com.selradex.sdk.GoSdkService;
import com.selradex.wizard.GoNewProjectSettings;
import com.selradex.wizard.GoProjectGeneratorPeer;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleBuilderListener;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.WebModuleTypeBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.ui.components.JBLabel;

import java.awt.Container;

import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoModuleBuilderBase<T extends GoNewProjectSettings> extends ModuleBuilder implements ModuleBuilderListener {
  @NotNull private final GoProjectGeneratorPeer<T> myPeer;
  /**
   * Not final: the one-argument constructor leaves it false until modifyProjectTypeStep overwrites
   * it from the wizard context.
   */
  private boolean myIsCreatingNewProject;

  protected GoModuleBuilderBase(@NotNull GoProjectGeneratorPeer<T> peer,
                                boolean isCreatingNewProject) {
    myPeer = peer;
    myIsCreatingNewProject = isCreatingNewProject;
  }

  protected GoModuleBuilderBase(@NotNull GoProjectGeneratorPeer<T> peer) {
    myPeer = peer;
  }

  @Override
  public void setupRootModel(@NotNull ModifiableRootModel modifiableRootModel) {
    doAddContentEntry(modifiableRootModel);
    // Registering here makes the IDE call moduleCreated(Module) once the module exists; that
    // method removes the listener again, so it runs once per setup.
    addListener(this);
  }

  @Override
  public String getParentGroup() {
    return "Go";
  }

  @NotNull
  @Override
  public ModuleType getModuleType() {
    return WebModuleTypeBase.getInstance();
  }

  @Nullable
  @Override
  public Project createProject(String name, String path) {
    Project project = super.createProject(name, path);
    if (project != null) {
      // Pairs with the finish event in moduleCreated, which is fired only when a new project is
      // being created.
      GoProjectLifecycle.fireProjectSetupStartEvent(project);
    }
    return project;
  }

  @Override
  public void moduleCreated(@NotNull Module module) {
    removeListener(this);
    // A new project always takes the SDK chosen in the wizard, while an existing project keeps its
    // SDK unless that SDK reports itself invalid.
    if (myIsCreatingNewProject || !GoSdkService.getInstance(module.getProject()).getSdk(null).isValid()) {
      GoSdkService.getInstance(module.getProject()).setSdk(getSettings().sdk);
    }
    GoModuleSettings.getInstance(module).setGoSupportEnabled(true);
    moduleCreated(module, myIsCreatingNewProject);
    if (myIsCreatingNewProject) {
      GoProjectLifecycle.fireProjectSetupFinishEvent(module.getProject());
    }
  }

  protected abstract void moduleCreated(@NotNull Module module, boolean isCreatingNewProject);

  @NotNull
  protected T getSettings() {
    return myPeer.getSettings();
  }

  @Override
  public ModuleWizardStep modifyProjectTypeStep(@NotNull SettingsStep settingsStep) {
    WizardContext context = settingsStep.getContext();
    // Must be stored before the panel is built, because it decides whether the panel gets the
    // context's project or null.
    myIsCreatingNewProject = context.isCreatingNewProject();
    JPanel panel = myPeer.createModuleSettingsPanel(context.getDisposable(), myIsCreatingNewProject ? null : context.getProject());
    // The empty label still adds a label component, which removeFirstLabel strips from the panel's
    // new parent.
    settingsStep.addSettingsField("", panel);
    removeFirstLabel(panel);
    return super.modifyProjectTypeStep(settingsStep);
  }

  private static void removeFirstLabel(@NotNull JPanel panel) {
    Container parent = panel.getParent();
    // Only index 0 is removed, and only when it is a JBLabel; a panel with no parent is left
    // unchanged.
    if (parent != null && parent.getComponent(0) instanceof JBLabel) {
      parent.remove(0);
    }
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  public abstract String getDescription();
}
