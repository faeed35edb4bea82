/*
 * Keeps, per project, the module import path that each Go scratch file has been mapped to, in a
 * concurrent map keyed by file. mapToModule sets or clears entries, getImportPath reads them, and
 * closing a file in the editor removes its entry, so a mapping lasts only while the file stays
 * open.
 */
package com.selradex.vgo.imports;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service
public final class VgoScratchFileService {
  /**
   * Holds no null values: a null import path removes the entry instead of being stored.
   */
  private final Map<VirtualFile, String> myImportPaths;

  @NotNull
  public static VgoScratchFileService getInstance(@NotNull Project project) {
    return project.getService(VgoScratchFileService.class);
  }

  public VgoScratchFileService(@NotNull Project project) {
    myImportPaths = new ConcurrentHashMap<>();
    // connect() without a parent disposable keeps this subscription for as long as the project's
    // message bus lives.
    project.getMessageBus().connect().subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, new FileEditorManagerListener() {
      @Override
      public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        myImportPaths.remove(file);
      }
    });
  }

  public void mapToModule(@NotNull VirtualFile file, @Nullable String importPath) {
    if (importPath != null) {
      myImportPaths.put(file, importPath);
    }
    else {
      myImportPaths.remove(file);
    }
  }

  @Nullable
  public String getImportPath(@NotNull VirtualFile file) {
    // a directory takes the import path of any mapped file beneath it
    if (file.isDirectory()) {
      for (Map.Entry<VirtualFile, String> entry : myImportPaths.entrySet()) {
        if (VfsUtilCore.isAncestor(file, entry.getKey(), true)) return entry.getValue();
      }
    }

    return myImportPaths.get(file);
  }
}
