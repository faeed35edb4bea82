// Stand-in for the host: the plain Project, a folder on the disk with the project-level services.
package com.intellij.openapi.project.impl;

import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.impl.ProjectFileIndexImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectImpl extends ComponentManagerImpl implements Project {
  private final String myName;
  private final String myBasePath;
  private final boolean myDefault;
  private volatile boolean myOpen;

  public ProjectImpl(@NotNull String name, @Nullable String basePath, boolean isDefault) {
    super((ComponentManagerImpl)ApplicationManager.getApplication());
    myName = name;
    myBasePath = basePath;
    myDefault = isDefault;
    registerService(ProjectFileIndex.class.getName(), ProjectFileIndexImpl.class.getName());
    PluginDescriptorLoader.initProject(this);
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @Nullable String getBasePath() {
    return myBasePath;
  }

  @Override
  public boolean isDefault() {
    return myDefault;
  }

  @Override
  public boolean isOpen() {
    return myOpen && !isDisposed();
  }

  public void setOpen(boolean open) {
    myOpen = open;
  }

  @Override
  public boolean isInitialized() {
    return isOpen();
  }

  @Override
  public String toString() {
    return "Project(name=" + myName + ", basePath=" + myBasePath + ")";
  }
}
