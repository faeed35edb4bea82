package com.selradex.sdk;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.Collection;

/**
 * An SDK rooted in a home directory (GOROOT for Go), known by its home URL and version.
 */
public interface GoBasedSdk {
  @NotNull
  @NlsSafe
  String getHomeUrl();

  @Nullable
  VirtualFile getSdkRoot();

  @Nullable
  VirtualFile getExecutable();

  @NotNull
  Collection<VirtualFile> getRootsToAttach();

  boolean isValid();

  @Nullable
  Icon getIcon();

  @Nullable
  @NlsSafe
  String getVersion();

  /**
   * The name shown in SDK lists: "Go" and the version.
   */
  @NotNull
  @NlsSafe
  default String getName() {
    String version = getVersion();
    return version != null ? "Go " + version : "Go";
  }

  /**
   * Path of the file the version was read from, watched so that an SDK update is noticed.
   */
  @Nullable
  String getVersionFilePath();
}
