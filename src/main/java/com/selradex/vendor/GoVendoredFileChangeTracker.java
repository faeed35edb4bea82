package com.selradex.vendor;

import com.selradex.GoFileType;
import com.selradex.GoPluginDisposable;
import com.selradex.util.GoUtil;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotifications;
import org.jetbrains.annotations.NotNull;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers the vendored Go files of the project that the user has edited, so that a banner can
 * tell that code insight treats them as library code.
 */
@Service
public final class GoVendoredFileChangeTracker {
  @NotNull private final Project myProject;
  @NotNull private final Set<VirtualFile> myEditedFiles = ConcurrentHashMap.newKeySet();

  public GoVendoredFileChangeTracker(@NotNull Project project) {
    myProject = project;
    EditorFactory.getInstance().getEventMulticaster().addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent event) {
        VirtualFile file = FileDocumentManager.getInstance().getFile(event.getDocument());
        if (file != null) fileChanged(file);
      }
    }, GoPluginDisposable.getInstance(project));
  }

  @NotNull
  public static GoVendoredFileChangeTracker getInstance(@NotNull Project project) {
    return project.getService(GoVendoredFileChangeTracker.class);
  }

  /**
   * Records an edit of the file when it is a vendored Go file of a module with vendoring.
   */
  public void fileChanged(@NotNull VirtualFile file) {
    if (myProject.isDisposed() || file.getFileType() != GoFileType.INSTANCE || myEditedFiles.contains(file)) return;
    Module module = GoUtil.module(myProject, file);
    if (module != null && GoVendoringUtil.isVendoringEnabled(module) && GoVendoringUtil.isVendoredFile(file, module)) {
      myEditedFiles.add(file);
      EditorNotifications.getInstance(myProject).updateNotifications(file);
    }
  }

  public boolean isEditedVendoredFile(@NotNull VirtualFile file) {
    return myEditedFiles.contains(file);
  }
}
