/*
 * Maps a Go SDK version to yes/no formatting choices. Each choice is enabled once the version
 * reaches a threshold: GO_1_10 for four of them and GO_1_11 for the geometric-mean length
 * threshold.
 */
package com.selradex.formatter;

import com.selradex.sdk.GoSdkVersion;

import org.jetbrains.annotations.NotNull;

public class GoFormattingRules {
  private final GoSdkVersion myGoVersion;

  public GoFormattingRules(@NotNull GoSdkVersion goVersion) {
    // An unknown version is treated as GO_DEVEL, so every check then compares against GO_DEVEL.
    myGoVersion = goVersion == GoSdkVersion.UNKNOWN ? GoSdkVersion.GO_DEVEL : goVersion;
  }

  public boolean allowOnelineInterfaces() {
    return myGoVersion.isAtLeast(GoSdkVersion.GO_1_10);
  }

  public boolean splitSliceIndices() {
    return myGoVersion.isAtLeast(GoSdkVersion.GO_1_10);
  }

  public boolean indentLiteralLoneComments() {
    return myGoVersion.isAtLeast(GoSdkVersion.GO_1_10);
  }

  public boolean useGeoMeanLengthThreshold() {
    return myGoVersion.isAtLeast(GoSdkVersion.GO_1_11);
  }

  public boolean useDepthAlgorithmForBinaryExpressions() {
    return myGoVersion.isAtLeast(GoSdkVersion.GO_1_10);
  }
}
