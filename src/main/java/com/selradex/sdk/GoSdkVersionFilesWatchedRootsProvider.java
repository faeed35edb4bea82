/*
 * Asks the platform to watch the version file of every SDK in the global SDK list, whichever
 * project is passed; SDKs whose version file path is null are skipped, and repeated paths collapse
 * into the set.
 */
package com.selradex.sdk;

import com.selradex.sdk.combobox.GoSdkList;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.WatchedRootsProvider;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class GoSdkVersionFilesWatchedRootsProvider implements WatchedRootsProvider {
  @NotNull
  @Override
  public Set<String> getRootsToWatch(@NotNull Project project) {
    return ContainerUtil.map2SetNotNull(GoSdkList.getInstance().getAllGoSdks(), GoSdk::getVersionFilePath);
  }
}
