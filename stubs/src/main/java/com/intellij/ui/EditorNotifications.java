// Stand-in for the host: EditorNotifications, refreshes the notification bars of open editors from the registered providers.
package com.intellij.ui;

import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A project service of the host. */
@Service
public class EditorNotifications {
  private final Project myProject;

  protected EditorNotifications(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull EditorNotifications getInstance(@NotNull Project project) {
    return project.getService(EditorNotifications.class);
  }

  /**
   * Asks each provider registered for the project (made with it) for the bar of each open editor of the file;
   * the bar, or null for none, is kept on the editor under the provider's key.
   */
  public void updateNotifications(@NotNull VirtualFile file) {
    for (FileEditor editor : FileEditorManager.getInstance(myProject).getAllEditors()) {
      if (!file.equals(editor.getFile())) continue;
      for (PluginDescriptorLoader.Extension provider : PluginDescriptorLoader.getExtensions(myProject, "com.intellij.editorNotificationProvider")) {
        update((Provider<?>)provider.getInstance(), file, editor);
      }
    }
  }

  public void updateAllNotifications() {
    for (VirtualFile file : FileEditorManager.getInstance(myProject).getOpenFiles()) updateNotifications(file);
  }

  private <T extends JComponent> void update(@NotNull Provider<T> provider, @NotNull VirtualFile file, @NotNull FileEditor editor) {
    T bar = ApplicationManager.getApplication().runReadAction((Computable<T>)() -> provider.createNotificationPanel(file, editor, myProject));
    editor.putUserData(provider.getKey(), bar);
  }

  /** Makes the bar, if any, to show above the editor of a file. */
  public abstract static class Provider<T extends JComponent> {
    public abstract @NotNull Key<T> getKey();

    public abstract @Nullable T createNotificationPanel(@NotNull VirtualFile file, @NotNull FileEditor fileEditor, @NotNull Project project);
  }
}
