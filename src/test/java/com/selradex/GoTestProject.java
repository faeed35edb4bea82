package com.selradex;

import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.FileBasedIndex;
import com.selradex.sdk.GoSdkService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/** The setup the tests share: the stand-in host booted from the descriptor and a temporary folder opened as a Go project. */
public final class GoTestProject {
  private GoTestProject() {
  }

  /** Writes each file (a path relative to the folder, and its text), making the folders on its way. */
  public static void write(Path dir, Map<String, String> files) throws IOException {
    for (Map.Entry<String, String> e : files.entrySet()) {
      Path path = dir.resolve(e.getKey());
      Files.createDirectories(path.getParent());
      Files.writeString(path, e.getValue());
    }
  }

  /** With the descriptor loaded, a new project on the folder with one module whose content root is {@code contentRoot}; not yet opened. */
  public static ModuleImpl module(String name, Path dir, Path contentRoot) {
    PluginDescriptorLoader.loadAll();
    ProjectImpl project = new ProjectImpl(name, dir.toString(), false);
    ModuleImpl module = new ModuleImpl(name, project, dir.resolve(name + ".iml").toString());
    ModuleRootManager.getInstance(module).addContentRoot(LocalFileSystem.getInstance().findFileByIoFile(contentRoot.toFile()));
    ModuleManager.getInstance(project).addModule(module);
    return module;
  }

  /** The new project of {@link #module} opened, with the GOROOT as its SDK, set on the event thread as the settings page sets it. */
  public static ModuleImpl open(String name, Path dir, Path contentRoot, Path goroot) {
    ModuleImpl module = module(name, dir, contentRoot);
    ProjectImpl project = (ProjectImpl)module.getProject();
    ProjectManager.getInstance().openProject(project);
    ApplicationManager.getApplication().invokeAndWait(() -> GoSdkService.getInstance(project).setSdkHomePath(goroot.toString()));
    return module;
  }

  /** Registers each file, and each folder with all below it, with the project's file index. */
  public static void index(Project project, Path... paths) {
    for (Path path : paths) register(project, LocalFileSystem.getInstance().findFileByIoFile(path.toFile()));
  }

  private static void register(Project project, VirtualFile file) {
    FileBasedIndex.getInstance().registerFile(project, file);
    if (file.isDirectory()) for (VirtualFile child : file.getChildren()) register(project, child);
  }

  public static <T> T read(Computable<T> computation) {
    return ApplicationManager.getApplication().runReadAction(computation);
  }
}
