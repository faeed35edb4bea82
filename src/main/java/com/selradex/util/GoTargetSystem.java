/*
 * Holds one build target as immutable values and answers whether a build tag is satisfied for it.
 * forModule derives the target from the module's build settings, filling default values from the
 * host system and the SDK. equals and hashCode cover every field, so equal targets can serve as
 * map keys.
 */
package com.selradex.util;

import com.selradex.project.GoBuildTargetSettings;
import com.selradex.project.GoModuleSettings;
import com.selradex.sdk.GoSdkService;
import com.intellij.openapi.module.Module;
import com.intellij.util.ThreeState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The system code is built for: GOOS, GOARCH, the Go version, the compiler, cgo and custom build
 * tags.
 */
public final class GoTargetSystem {
  /** The systems that satisfy the "unix" build tag, as go/build lists them. */
  private static final Set<String> UNIX_OS = Set.of("aix", "android", "darwin", "dragonfly", "freebsd", "hurd", "illumos", "ios", "linux",
                                                    "netbsd", "openbsd", "solaris");
  @NotNull public final String os;
  @NotNull public final String arch;
  @Nullable public final String goVersion;
  /** null: any compiler. */
  @Nullable public final String compiler;
  @NotNull public final ThreeState cgoEnabled;
  /**
   * Kept in insertion order for toString and unmodifiable, while equals compares it as a set.
   */
  @NotNull private final Set<String> myCustomFlags;

  public GoTargetSystem(@NotNull String os,
                        @NotNull String arch,
                        @Nullable String goVersion,
                        @Nullable String compiler,
                        @NotNull ThreeState cgoEnabled,
                        @NotNull Collection<String> customFlags) {
    this.os = os;
    this.arch = arch;
    this.goVersion = goVersion;
    this.compiler = compiler;
    this.cgoEnabled = cgoEnabled;
    myCustomFlags = Collections.unmodifiableSet(new LinkedHashSet<>(customFlags));
  }

  public boolean supportsFlag(@NotNull String flag) {
    // Apart from "unix", only the custom flags are consulted here; the OS and architecture names
    // are not checked by this method.
    return myCustomFlags.contains(flag) || "unix".equals(flag) && UNIX_OS.contains(os);
  }

  /**
   * The module's build target, with "default" values taken from the host system and the SDK; cgo
   * is on by default for native builds only, as with the go tool.
   */
  @NotNull
  public static GoTargetSystem forModule(@Nullable Module module) {
    // A missing or disposed module falls back to freshly made settings.
    GoBuildTargetSettings settings = module != null && !module.isDisposed()
                                     ? GoModuleSettings.getInstance(module).getBuildTargetSettings()
                                     : new GoBuildTargetSettings();
    String os = GoBuildTargetSettings.DEFAULT.equals(settings.os) ? GoUtil.systemOS() : settings.os;
    String arch = GoBuildTargetSettings.DEFAULT.equals(settings.arch) ? GoUtil.systemArch() : settings.arch;
    // The SDK is asked only for a live module; otherwise the version stays null.
    String goVersion = GoBuildTargetSettings.DEFAULT.equals(settings.goVersion)
                       ? (module != null && !module.isDisposed() ? GoSdkService.getInstance(module.getProject()).getSdk(module).getVersion() : null)
                       : settings.goVersion;
    // Both ANY and DEFAULT mean no particular compiler, stored as null.
    String compiler = GoBuildTargetSettings.ANY.equals(settings.compiler) || GoBuildTargetSettings.DEFAULT.equals(settings.compiler)
                      ? null : settings.compiler;
    ThreeState cgo = settings.cgo;
    if (cgo == ThreeState.UNSURE) {
      // For example, on a linux/amd64 host, a target of windows/amd64 gets cgo off, while the
      // host's own pair gets it on.
      cgo = ThreeState.fromBoolean(os.equals(GoUtil.systemOS()) && arch.equals(GoUtil.systemArch()));
    }
    return new GoTargetSystem(os, arch, goVersion, compiler, cgo, Arrays.asList(settings.customFlags));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof GoTargetSystem)) return false;
    GoTargetSystem system = (GoTargetSystem)o;
    // Nullable fields are compared with Objects.equals, and the enum by identity.
    return os.equals(system.os) && arch.equals(system.arch) && Objects.equals(goVersion, system.goVersion) &&
           Objects.equals(compiler, system.compiler) && cgoEnabled == system.cgoEnabled && myCustomFlags.equals(system.myCustomFlags);
  }

  @Override
  public int hashCode() {
    return Objects.hash(os, arch, goVersion, compiler, cgoEnabled, myCustomFlags);
  }

  @Override
  public String toString() {
    // For example, linux/amd64 with no version or compiler, cgo NO and tags a and b gives
    // "linux/amd64 cgo=NO tags=a,b".
    return os + "/" + arch + (goVersion != null ? " go" + goVersion : "") + (compiler != null ? " " + compiler : "") +
           " cgo=" + cgoEnabled + (myCustomFlags.isEmpty() ? "" : " tags=" + String.join(",", myCustomFlags));
  }
}
