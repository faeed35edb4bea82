// Stand-in for the host: EditorNotifications, refreshes the notification bars of open editors (there are none without a screen).
package com.intellij.ui;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditorNotifications {
  private static final Map<Project, EditorNotifications> INSTANCES = new WeakHashMap<>();

  protected EditorNotifications() {
  }

  public static @NotNull EditorNotifications getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, p -> new EditorNotifications());
    }
  }

  public void updateNotifications(@NotNull VirtualFile file) {
  }

  public void updateAllNotifications() {
  }

  /** Makes the bar, if any, to show above the editor of a file. */
  public abstract static class Provider<T extends JComponent> {
    public abstract @NotNull Key<T> getKey();

    public abstract @Nullable T createNotificationPanel(@NotNull VirtualFile file, @NotNull FileEditor fileEditor, @NotNull Project project);
  }
}
