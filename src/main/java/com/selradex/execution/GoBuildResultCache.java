/*
 * Application-wide cache that holds up to 100 build output paths, each keyed by a
 * GoBuildResultKey. Lookups and stores both pass the same gate: the registry flag must be on, and
 * on Windows the module's SDK must be at least 1.14. When the gate fails, get returns null and put
 * does nothing. Whenever an entry leaves the cache, the removal listener deletes the file at its
 * stored path. Disposal clears every entry, so those files are deleted too.
 */
package com.selradex.execution;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.RemovalCause;
import com.selradex.GoOsManager;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoBuildResultCache implements Disposable {
  private final Cache<GoBuildResultKey, String> myCache =
    Caffeine.newBuilder().removalListener((GoBuildResultKey key, String value, RemovalCause cause) -> {
      try {
        if (value != null) {
          Files.deleteIfExists(Paths.get(value));
        }
      }
      catch (IOException ignore) {
      }
    })
      .maximumSize(100)
      .build();

  @NotNull
  public static GoBuildResultCache getInstance() {
    GoBuildResultCache service = ApplicationManager.getApplication().getService(GoBuildResultCache.class);
    return service;
  }

  @Nullable
  public String getCachedOutputPath(@Nullable GoBuildResultKey result, @NotNull Project project, @Nullable Module module) {
    // A null key or a closed gate both yield null, which callers see the same way as a cache miss.
    return result != null && cacheEnabledAndWorks(project, module) ? myCache.getIfPresent(result) : null;
  }
  
  public void cacheOutputPath(@Nullable GoBuildResultKey result, @NotNull String outputPath, @NotNull Project project, @Nullable Module module) {
    if (result != null && cacheEnabledAndWorks(project, module)) {
      myCache.put(result, outputPath);
    }
  }

  private static boolean cacheEnabledAndWorks(@NotNull Project project, @Nullable Module module) {
    // The registry flag is checked first and short-circuits, so the SDK lookup happens only when
    // the cache is enabled and the OS is Windows.
    return Registry.is("go.build.output.path.cache.enabled") &&
           /*  Disable cache on Windows if Go SDK is less than 1.14  */
           (!GoOsManager.isWindows() || GoSdkService.getInstance(project).getSdk(module).getMajorVersion().isAtLeast(GoSdkVersion.GO_1_14));
  }

  @Override
  public void dispose() {
    myCache.invalidateAll();
  }
}
