/*
 * Holds an SDK's home URL and version text, fixed at construction, and resolves its directories
 * through the virtual file system on every call, so the answers follow the disk as it changes. The
 * major version is parsed once, in the constructor. The SDK counts as valid only when its home is
 * an existing directory with a src child directory. Equality and hashing use the home URL and
 * version only.
 */
package com.selradex.sdk;

import com.selradex.GoIcons;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.Collection;
import java.util.Objects;

/**
 * A Go SDK on disk: its home is GOROOT, {@code src} the standard library, {@code bin/go} the go
 * tool.
 */
public class GoSdkImpl implements GoSdk {
  @NotNull private final String myHomeUrl;
  @Nullable private final String myVersion;
  @Nullable private final String myVersionFilePath;
  @NotNull private final GoSdkVersion myMajorVersion;

  public GoSdkImpl(@NotNull String homeUrl, @Nullable String version, @Nullable String versionFilePath) {
    myHomeUrl = homeUrl;
    myVersion = version;
    myVersionFilePath = versionFilePath;
    // The version goes to GoSdkVersion.fromText as given, possibly null, and is parsed once, so
    // getMajorVersion always returns this same object.
    myMajorVersion = GoSdkVersion.fromText(version);
  }

  @Override
  public @NotNull String getHomeUrl() {
    return myHomeUrl;
  }

  @Override
  public @Nullable VirtualFile getSdkRoot() {
    // The file is looked up anew on each call and is null when the URL resolves to nothing.
    return VirtualFileManager.getInstance().findFileByUrl(myHomeUrl);
  }

  @Override
  public @Nullable VirtualFile getSrcDir() {
    VirtualFile root = getSdkRoot();
    // A missing or invalid root gives null, and so does a child named src that is a plain file.
    VirtualFile src = root != null && root.isValid() ? root.findChild("src") : null;
    return src != null && src.isDirectory() ? src : null;
  }

  @Override
  public @Nullable VirtualFile getExecutable() {
    return GoSdkUtil.getGoExecutable(getSdkRoot());
  }

  @Override
  public @NotNull Collection<VirtualFile> getRootsToAttach() {
    // This list is empty when there is no src directory, and the library roots provider then
    // offers no library.
    return ContainerUtil.createMaybeSingletonList(getSrcDir());
  }

  @Override
  public boolean isValid() {
    VirtualFile root = getSdkRoot();
    // getSrcDir resolves the root again, so a valid result needs both lookups to succeed.
    return root != null && root.isValid() && root.isDirectory() && getSrcDir() != null;
  }

  @Override
  public @Nullable Icon getIcon() {
    return GoIcons.ICON;
  }

  @Override
  public @Nullable String getVersion() {
    return myVersion;
  }

  @Override
  public @NotNull GoSdkVersion getMajorVersion() {
    return myMajorVersion;
  }

  @Override
  public @Nullable String getVersionFilePath() {
    return myVersionFilePath;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    GoSdkImpl sdk = (GoSdkImpl)o;
    // The version file path is left out, so two instances that differ only in it are equal;
    // hashCode uses the same two fields.
    return myHomeUrl.equals(sdk.myHomeUrl) && Objects.equals(myVersion, sdk.myVersion);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myHomeUrl, myVersion);
  }

  @Override
  public String toString() {
    // A null version prints as "Go null (...)".
    return "Go " + myVersion + " (" + myHomeUrl + ")";
  }
}
