package com.selradex.project;

import com.selradex.GoLibrariesUtil;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.xmlb.XmlSerializerUtil;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * User-defined GOPATH roots, kept as URLs at one level (application, project or module).
 */
public abstract class GoLibrariesService<T extends GoLibrariesState> extends SimpleModificationTracker implements PersistentStateComponent<T> {
  @NotNull protected final T myState;

  protected GoLibrariesService(@NotNull T state) {
    myState = state;
  }

  @NotNull
  @Override
  public T getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull T state) {
    XmlSerializerUtil.copyBean(state, myState);
  }

  /**
   * The projects whose libraries follow this service's roots.
   */
  protected abstract Project @NotNull [] getProjectsToNotify();

  @NotNull
  public Collection<String> getLibraryRootUrls() {
    return myState.getUrls();
  }

  public void setLibraryRootUrls(@NotNull Collection<String> libraryRootUrls) {
    if (new ArrayList<>(myState.getUrls()).equals(new ArrayList<>(libraryRootUrls))) return;
    List<String> urls = new ArrayList<>(libraryRootUrls);
    Runnable change = () -> {
      myState.setUrls(urls);
      incModificationCount();
    };
    Project[] projects = getProjectsToNotify();
    if (projects.length == 0) {
      change.run();
      return;
    }
    // the change runs once, with the first project's update; the others only refresh
    GoLibrariesUtil.updateLibraries(projects[0], change, null);
    for (int i = 1; i < projects.length; i++) {
      GoLibrariesUtil.updateLibraries(projects[i], EmptyRunnable.getInstance(), null);
    }
  }

  /**
   * The library roots that exist, in the order they were given.
   */
  @NotNull
  public Collection<VirtualFile> getLibraryRoots() {
    Set<VirtualFile> result = new LinkedHashSet<>();
    for (String url : myState.getUrls()) {
      VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
      if (file != null && file.isValid()) result.add(file);
    }
    return result;
  }

  /**
   * The module's own roots, then the project's and the application's.
   */
  @NotNull
  public static Collection<VirtualFile> getUserDefinedLibraries(@NotNull Module module) {
    Set<VirtualFile> result = new LinkedHashSet<>(GoModuleLibrariesService.getInstance(module).getLibraryRoots());
    result.addAll(getUserDefinedLibraries(module.getProject()));
    return result;
  }

  /**
   * The application's roots (those of every project).
   */
  @NotNull
  public static Collection<VirtualFile> getUserDefinedLibraries() {
    return GoApplicationLibrariesService.getInstance().getLibraryRoots();
  }

  /**
   * The project's roots, then the application's.
   */
  @NotNull
  public static Collection<VirtualFile> getUserDefinedLibraries(@NotNull Project project) {
    Set<VirtualFile> result = new LinkedHashSet<>(GoProjectLibrariesService.getInstance(project).getLibraryRoots());
    result.addAll(GoApplicationLibrariesService.getInstance().getLibraryRoots());
    return result;
  }
}
