/*
 * Names Go releases as constants whose declaration order is the version order, with UNKNOWN first
 * and GO_DEVEL last, so a devel SDK counts as at least every release. Each feature check is an
 * isAtLeast against a threshold, some taken from GoSdk constants. fromText maps a version string
 * to a constant and falls back to GO_DEVEL.
 */
package com.selradex.sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum GoSdkVersion {
  UNKNOWN("unknown"),
  GO_1_1("1.1"),
  GO_1_2("1.2"),
  GO_1_3("1.3"),
  GO_1_4("1.4"),
  GO_1_5("1.5"),
  GO_1_6("1.6"),
  GO_1_7("1.7"),
  GO_1_8("1.8"),
  GO_1_9("1.9"),
  GO_1_10("1.10"),
  GO_1_11("1.11"),
  GO_1_12("1.12"),
  GO_1_13("1.13"),
  GO_1_14("1.14"),
  GO_1_15("1.15"),
  GO_1_16("1.16"),
  GO_1_17("1.17"),
  GO_1_18("1.18"),
  GO_DEVEL("devel");

  private final String myText;

  GoSdkVersion(@NotNull String text) {
    myText = text;
  }

  @Override
  public String toString() {
    return myText;
  }

  /**
   * Compares by declaration order: GO_1_16.isAtLeast(GO_1_13) is true. An UNKNOWN argument always
   * gives false, and an UNKNOWN receiver is below every release.
   */
  public boolean isAtLeast(@NotNull GoSdkVersion version) {
    return version != UNKNOWN && compareTo(version) >= 0;
  }

  /**
   * Also false for an UNKNOWN argument, so this is not simply the negation of isAtLeast.
   */
  public boolean isLessThan(@NotNull GoSdkVersion version) {
    return version != UNKNOWN && compareTo(version) < 0;
  }

  @NotNull
  public static GoSdkVersion fromText(@Nullable String version) {
    // Tries a release major version first, then a devel one; null input, no match, or a major text
    // with no constant all give GO_DEVEL, never UNKNOWN.
    if (version != null) {
      String majorVersion = GoSdkUtil.getSdkMajorVersion(version);
      if (majorVersion == null) {
        majorVersion = GoSdkUtil.getDevelSdkMajorVersion(version);
      }
      if (majorVersion != null) {
        // Matches on each constant's text, such as "1.13".
        for (GoSdkVersion v : values()) {
          if (v.toString().equals(majorVersion)) {
            return v;
          }
        }
      }
    }
    return GO_DEVEL;
  }

  public boolean supportsDigitSeparator() {
    return isAtLeast(GoSdk.DIGIT_SEPARATOR_VERSION);
  }

  public boolean supportsBinaryDigits() {
    return isAtLeast(GoSdk.BINARY_DIGITS_VERSION);
  }

  public boolean supportsOctalPrefix() {
    return isAtLeast(GoSdk.OCTAL_PREFIX_VERSION);
  }

  public boolean supportsHexFloats() {
    return isAtLeast(GoSdk.HEX_FLOATS_VERSION);
  }

  public boolean supportsSignedShift() {
    return isAtLeast(GO_1_13);
  }

  public boolean supportsOverlappingEmbeddedInterfaces() {
    return isAtLeast(GO_1_14);
  }

  public boolean supportsGoEmbedDirective() {
    return isAtLeast(GO_1_16);
  }

  public boolean supportsSliceToArrayPointerConversion() {
    return isAtLeast(GO_1_17);
  }

  public boolean supportsFuzzing() {
    return isAtLeast(GO_1_18);
  }
}
