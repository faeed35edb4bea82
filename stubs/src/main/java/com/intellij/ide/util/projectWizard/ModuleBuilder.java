// Stand-in for the host: ModuleBuilder, creates a module (and, for a new project, the project) from wizard settings.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ModuleBuilder {
  private final List<ModuleBuilderListener> myListeners = new CopyOnWriteArrayList<>();
  private @Nullable String myContentEntryPath;

  public abstract ModuleType getModuleType();

  /** Sets up the roots of the new module. */
  public void setupRootModel(@NotNull ModifiableRootModel modifiableRootModel) {
  }

  public @Nullable String getParentGroup() {
    return null;
  }

  public @Nullable Icon getNodeIcon() {
    return null;
  }

  public @Nullable String getPresentableName() {
    return null;
  }

  public @Nullable String getDescription() {
    return null;
  }

  public @Nullable String getContentEntryPath() {
    return myContentEntryPath;
  }

  /** Adds the content root folder, when it exists, to the module. */
  protected void doAddContentEntry(@NotNull ModifiableRootModel modifiableRootModel) {
    if (myContentEntryPath == null) return;
    VirtualFile root = LocalFileSystem.getInstance().refreshAndFindFileByPath(myContentEntryPath.replace('\\', '/'));
    if (root != null) modifiableRootModel.addContentRoot(root);
  }

  /** A new, not yet opened project of that name at that path. */
  public @Nullable Project createProject(String name, String path) {
    return new ProjectImpl(name, path, false);
  }

  public void addListener(@NotNull ModuleBuilderListener listener) {
    myListeners.add(listener);
  }

  public void removeListener(@NotNull ModuleBuilderListener listener) {
    myListeners.remove(listener);
  }

  /** Tells the listeners; called once the module exists. */
  protected void fireModuleCreated(@NotNull Module module) {
    for (ModuleBuilderListener listener : myListeners) listener.moduleCreated(module);
  }

  /**
   * Creates the module in the project: named after the project, rooted at the content entry path (the
   * project's base path by default), set up by {@link #setupRootModel}; then tells the listeners.
   */
  public @NotNull List<Module> commit(@NotNull Project project) {
    if (myContentEntryPath == null) myContentEntryPath = project.getBasePath();
    String dir = myContentEntryPath != null ? myContentEntryPath : "";
    Module module = new ModuleImpl(project.getName(), project, dir + "/" + project.getName() + ".iml");
    ModuleManager.getInstance(project).addModule(module);
    setupRootModel(ModuleRootManager.getInstance(module));
    fireModuleCreated(module);
    return List.of(module);
  }

  /** The step to show after the settings step; none by default. */
  public @Nullable ModuleWizardStep modifyProjectTypeStep(@NotNull SettingsStep settingsStep) {
    return null;
  }
}
