package com.selradex.inspections.buildTag;

import com.selradex.sdk.GoSdkVersion;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How //go:build and // +build lines are treated, following the Go release of the SDK: Go 1.17
 * introduced //go:build (read for file matching, written by gofmt with matching +build lines and
 * checked by vet); from Go 1.18 on, +build lines are dropped in modules that declare go 1.18 or
 * later.
 */
public final class GoBuildDirectiveOptions {
  private final GoSdkVersion mySdkVersion;

  private GoBuildDirectiveOptions(@NotNull GoSdkVersion sdkVersion) {
    mySdkVersion = sdkVersion;
  }

  @NotNull
  public static GoBuildDirectiveOptions forSdkVersion(@NotNull GoSdkVersion sdkVersion) {
    return new GoBuildDirectiveOptions(sdkVersion);
  }

  private boolean supportsGoBuild() {
    return mySdkVersion.isAtLeast(GoSdkVersion.GO_1_17);
  }

  /**
   * A //go:build line decides whether a file is built, instead of its +build lines.
   */
  public boolean isUseForFileMatching() {
    return supportsGoBuild();
  }

  /**
   * Reformatting a file rewrites its build lines as gofmt does.
   */
  public boolean isFormatGoBuildDirectives() {
    return supportsGoBuild();
  }

  public boolean isReportMisplacedDirective() {
    return supportsGoBuild();
  }

  /**
   * Duplicate directives, and +build lines that say something else than the //go:build line.
   */
  public boolean isReportSemanticErrors() {
    return supportsGoBuild();
  }

  /**
   * Go 1.17 itself wants a //go:build line to come with its +build lines.
   */
  public boolean isReportMissingPlusBuildTags() {
    return mySdkVersion == GoSdkVersion.GO_1_17;
  }

  /**
   * Also a module targeting a Go release older than 1.17 needs +build lines, for those releases.
   */
  public boolean isReportMissingPlusBuildTags(@Nullable GoSdkVersion targetVersion) {
    return isReportMissingPlusBuildTags() ||
           supportsGoBuild() && targetVersion != null && targetVersion.isLessThan(GoSdkVersion.GO_1_17);
  }

  /**
   * +build lines are obsolete when both the SDK and the module's target release are 1.18 or later.
   */
  public boolean isRemovePlusBuildComments(@Nullable GoSdkVersion targetVersion) {
    return mySdkVersion.isAtLeast(GoSdkVersion.GO_1_18) && targetVersion != null && targetVersion.isAtLeast(GoSdkVersion.GO_1_18);
  }
}
