/*
 * Stands in for a Go SDK that is being downloaded into a target directory, exposing its version
 * and home URL before the files exist. It has no executable, source directory, version file or
 * roots, and always reports itself valid. toLocalSdk turns the home URL into a regular SDK.
 */
package com.selradex.sdk.download;

import com.selradex.GoIcons;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkVersion;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDownloadingSdk implements GoSdk, GoBasedDownloadingSdk<GoSdk> {
  @NotNull
  private final String myVersion;
  @NotNull
  private final GoSdkVersion myMajorVersion;
  @NotNull private final String myHomeUrl;
  /**
   * volatile, so a flag written on one thread is seen by readers on other threads.
   */
  private volatile boolean myDownloaded;

  public GoDownloadingSdk(@NotNull String version, @NotNull String targetPath) {
    // Trailing separators are stripped so the join doesn't double them, e.g. "/opt/sdk/" with
    // "go1.21.0" gives "/opt/sdk/go1.21.0".
    targetPath = StringUtil.trimTrailing(targetPath, '/');
    targetPath = StringUtil.trimTrailing(targetPath, '\\');
    myHomeUrl = VfsUtilCore.pathToUrl(FileUtil.join(targetPath, version));
    // The directory keeps the "go" prefix while the version drops it, e.g. "go1.21.0" becomes
    // "1.21.0".
    myVersion = StringUtil.trimStart(version, "go");
    myMajorVersion = GoSdkVersion.fromText(myVersion);
  }

  @Override
  public @Nullable VirtualFile getSrcDir() {
    return null;
  }

  @NotNull
  @Override
  public @NlsSafe String getHomeUrl() {
    return myHomeUrl;
  }

  @Override
  public @Nullable VirtualFile getSdkRoot() {
    // Stays null until the virtual file system can find the directory.
    return VirtualFileManager.getInstance().findFileByUrl(myHomeUrl);
  }

  @Override
  public @Nullable VirtualFile getExecutable() {
    return null;
  }

  @NotNull
  @Override
  public Collection<VirtualFile> getRootsToAttach() {
    return Collections.emptySet();
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public @Nullable Icon getIcon() {
    return GoIcons.ICON;
  }

  @NotNull
  @Override
  public String getVersion() {
    return myVersion;
  }

  @NotNull
  @Override
  public GoSdkVersion getMajorVersion() {
    return myMajorVersion;
  }

  @Nullable
  @Override
  public String getVersionFilePath() {
    return null;
  }

  @Override
  @NotNull
  public GoSdk toLocalSdk() {
    return GoSdk.fromUrl(myHomeUrl);
  }

  @Override
  public boolean isDownloaded() {
    return myDownloaded;
  }

  @Override
  public void setDownloaded(boolean downloaded) {
    myDownloaded = downloaded;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    GoDownloadingSdk sdk = (GoDownloadingSdk)o;
    // The same version downloaded into different directories counts as a different SDK.
    return myVersion.equals(sdk.myVersion) &&
           myHomeUrl.equals(sdk.myHomeUrl);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myVersion, myHomeUrl);
  }
}
