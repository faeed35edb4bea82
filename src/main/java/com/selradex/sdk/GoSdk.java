/*
 * Describes a Go SDK and answers, from its major version alone, which language, toolchain and
 * module features it has. Each supports check compares getMajorVersion with a release, either
 * directly or through a GoSdkVersion method. fromHomePath turns a path into a URL for fromUrl,
 * which checks the home directory and reads its version file. It builds a GoSdkImpl or falls back
 * to the shared NULL object, so callers never get null.
 */
package com.selradex.sdk;

import com.selradex.formatter.GoFormattingRules;
import com.selradex.inspections.buildTag.GoBuildDirectiveOptions;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.Collection;
import java.util.Collections;

/**
 * A Go SDK: a GOROOT directory whose {@code src} directory holds the standard library.
 */
public interface GoSdk extends GoBasedSdk {
  /**
   * All five constants hold the same release, GO_1_13.
   */
  GoSdkVersion DIGIT_SEPARATOR_VERSION = GoSdkVersion.GO_1_13;
  GoSdkVersion BINARY_DIGITS_VERSION = GoSdkVersion.GO_1_13;
  GoSdkVersion OCTAL_PREFIX_VERSION = GoSdkVersion.GO_1_13;
  GoSdkVersion HEX_FLOATS_VERSION = GoSdkVersion.GO_1_13;
  GoSdkVersion ERROR_WRAPPERS_VERSION = GoSdkVersion.GO_1_13;

  /**
   * No SDK: an empty home URL, never valid.
   */
  GoSdk NULL = new GoSdk() {
    @Override
    public @NotNull String getHomeUrl() {
      return "";
    }

    // NULL has no root, source directory or executable for callers to look inside, and isValid
    // stays false so they can test for it.
    @Override
    public @Nullable VirtualFile getSdkRoot() {
      return null;
    }

    @Override
    public @Nullable VirtualFile getSrcDir() {
      return null;
    }

    @Override
    public @Nullable VirtualFile getExecutable() {
      return null;
    }

    @Override
    public @NotNull Collection<VirtualFile> getRootsToAttach() {
      return Collections.emptyList();
    }

    @Override
    public boolean isValid() {
      return false;
    }

    @Override
    public @Nullable Icon getIcon() {
      return null;
    }

    @Override
    public @Nullable String getVersion() {
      return null;
    }

    @Override
    public @NotNull GoSdkVersion getMajorVersion() {
      // NULL answers GO_DEVEL rather than null, so the default checks below still have a version
      // to compare with when no SDK is set.
      return GoSdkVersion.GO_DEVEL;
    }

    @Override
    public @Nullable String getVersionFilePath() {
      return null;
    }

    @Override
    public String toString() {
      // When printed or logged, NULL reads as a missing SDK rather than as an anonymous class.
      return "<No SDK>";
    }
  };

  @Nullable
  VirtualFile getSrcDir();

  @NotNull
  GoSdkVersion getMajorVersion();

  @NotNull
  default GoSdkVersion majorVersion() {
    return getMajorVersion();
  }

  /**
   * The major version alone chooses which build directive options apply.
   */
  @NotNull
  default GoBuildDirectiveOptions getGoBuildDirectiveOptions() {
    return GoBuildDirectiveOptions.forSdkVersion(getMajorVersion());
  }

  /** The gofmt rules of this SDK's Go version. */
  @NotNull
  default GoFormattingRules getFormattingRules() {
    // A new GoFormattingRules is built on each call, and nothing is kept here.
    return new GoFormattingRules(getMajorVersion());
  }

  /**
   * Each check of this form tests the major version with isAtLeast against one release, and
   * several features share a release; GO_1_10, for example, covers the compiler cache,
   * pattern-based caching and method expression receivers.
   */
  default boolean supportsCanonicalPaths() {
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_4);
  }

  default boolean supportsVendoring() {
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_5);
  }

  default boolean supportsVendoringByDefault() {
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_6);
  }

  default boolean supportsSubTests() {
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_7);
  }

  default boolean supportsDefaultGoPath() {
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_8);
  }

  default boolean supportsTypeAliases() {
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_9);
  }

  /** Before the build cache of Go 1.10, dependencies had to be rebuilt with -i for debugging. */
  default boolean requiredTransitivePackagesRebuildOnDebug() {
    // Uses isLessThan against the same release that supportsCompilerCache tests with isAtLeast.
    return getMajorVersion().isLessThan(GoSdkVersion.GO_1_10);
  }

  default boolean supportsCompilerCache() {
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_10);
  }

  default boolean supportsPatternBasedCachingStrategy() {
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_10);
  }

  default boolean supportsAnyTypeForMethodExprReceiver() {
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_10);
  }

  /**
   * The literal-syntax checks and the later language checks leave the release to GoSdkVersion
   * rather than naming one here.
   */
  default boolean supportsDigitSeparator() {
    return getMajorVersion().supportsDigitSeparator();
  }

  default boolean supportsBinaryDigits() {
    return getMajorVersion().supportsBinaryDigits();
  }

  default boolean supportsOctalPrefix() {
    return getMajorVersion().supportsOctalPrefix();
  }

  default boolean supportsHexFloats() {
    return getMajorVersion().supportsHexFloats();
  }

  default boolean supportsSignedShift() {
    return getMajorVersion().supportsSignedShift();
  }

  default boolean supportsOverlappingEmbeddedInterfaces() {
    return getMajorVersion().supportsOverlappingEmbeddedInterfaces();
  }

  /** From Go 1.14 a vendor directory is used by default when go.mod says go 1.14 or later. */
  default boolean supportsModulesWithVendorByDefault() {
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_14);
  }

  /** The -modfile flag appeared in Go 1.14. */
  default boolean supportsTempGoModFile() {
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_14);
  }

  default boolean supportsGoModCacheEnvironmentVariable() {
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_15);
  }

  default boolean hasModuleAwareModeByDefault() {
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_16);
  }

  default boolean prefersInstallOverGet() {
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_16);
  }

  default boolean supportsDarwinArm64() {
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_16);
  }

  default boolean supportsRetractDirective() {
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_16);
  }

  default boolean supportsGoEmbedDirective() {
    return getMajorVersion().supportsGoEmbedDirective();
  }

  default boolean supportsSliceToArrayPointerConversion() {
    return getMajorVersion().supportsSliceToArrayPointerConversion();
  }

  default boolean supportsFuzzing() {
    return getMajorVersion().supportsFuzzing();
  }

  @NotNull
  static GoSdk fromUrl(@Nullable String homeUrl) {
    // Looks the URL up without refreshing the file system first.
    return fromUrl(homeUrl, false, null);
  }

  /**
   * The SDK at the given home URL, or {@link #NULL} when there is no Go SDK there (no directory, or
   * no version to read from it).
   */
  @NotNull
  static GoSdk fromUrl(@Nullable String homeUrl, boolean refresh, @Nullable ModalityState modalityState) {
    // A null or empty URL counts as a missing SDK.
    if (StringUtil.isEmpty(homeUrl)) return NULL;
    VirtualFileManager manager = VirtualFileManager.getInstance();
    // With refresh, the virtual file system is updated before the lookup, so a directory created
    // on disk since the last scan is found; without it, only files already known are seen.
    VirtualFile home = refresh ? manager.refreshAndFindFileByUrl(homeUrl) : manager.findFileByUrl(homeUrl);
    // A URL that names a plain file, or nothing at all, also gives NULL.
    if (home == null || !home.isDirectory()) return NULL;
    VirtualFile versionFile = GoSdkUtil.findVersionFile(home);
    String version = versionFile != null ? GoSdkUtil.parseGoVersion(versionFile) : null;
    // A directory with no version file, or with one whose version cannot be parsed, gives NULL, so
    // an SDK built here always has a version.
    if (version == null) return NULL;
    // versionFile is not null here, since version is only set when the file was found;
    // home.getUrl() is stored rather than the URL passed in.
    return new GoSdkImpl(home.getUrl(), version, versionFile.getPath());
  }

  @NotNull
  static GoSdk fromHomePath(@Nullable String homePath) {
    return fromHomePath(homePath, false, null);
  }

  @NotNull
  static GoSdk fromHomePath(@Nullable String homePath, boolean refresh, @Nullable ModalityState modalityState) {
    if (StringUtil.isEmpty(homePath)) return NULL;
    // A null or empty path is caught above; otherwise the path becomes a URL, and the refresh flag
    // and modality state are passed on unchanged.
    return fromUrl(VfsUtilCore.pathToUrl(homePath), refresh, modalityState);
  }
}
