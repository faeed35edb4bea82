// Stand-in for the host: FileChooserUtil, remembers the last file chosen in a project.
package com.intellij.openapi.fileChooser.impl;

import java.nio.file.Path;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileChooserUtil {
  /**
   * In memory only here; IntelliJ keeps it in persisted project properties.
   */
  private static final Key<Path> LAST_OPENED_FILE = Key.create("FileChooserUtil.lastOpenedFile");

  private FileChooserUtil() {
  }

  public static @Nullable Path getLastOpenedFile(@Nullable Project project) {
    return project == null ? null : project.getUserData(LAST_OPENED_FILE);
  }

  public static void setLastOpenedFile(@Nullable Project project, @Nullable Path path) {
    if (project != null) project.putUserData(LAST_OPENED_FILE, path);
  }
}
