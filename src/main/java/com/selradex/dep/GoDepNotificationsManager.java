/*
 * Contract for showing and withdrawing dep notifications keyed by a project root directory and a
 * DepNotificationType, including dropping all of a root's notifications or those of every root
 * outside a given set.
 */
package com.selradex.dep;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface GoDepNotificationsManager extends Disposable {
  enum DepNotificationType {
    OUT_OF_SYNC,
    TOML_MODIFIED
  }

  void showNotification(@NotNull VirtualFile depProjectRoot, @NotNull DepNotificationType type);

  void removeNotification(@NotNull VirtualFile depProjectRoot, @NotNull DepNotificationType type);

  void removeAllNotifications(@NotNull VirtualFile depProjectRoot);

  void retainAllNotifications(@NotNull Set<VirtualFile> depProjectRoots);
}
