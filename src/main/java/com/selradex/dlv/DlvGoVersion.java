/*
 * Parses Go version strings into numeric parts and orders them. Development builds sort above
 * every release, and betas and release candidates sort below the .0 release they precede.
 */
package com.selradex.dlv;

import com.intellij.openapi.util.text.StringUtil;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DlvGoVersion implements Comparable<DlvGoVersion> {
  @NonNls private static final String DEVEL = "devel";
  @NonNls private static final String BETA = "beta";
  @NonNls private static final String RC = "rc";
  @NonNls static final String GO_PREFIX = "go";

  private final int myMajor;
  private final int myMinor;
  /**
   * Set to -1 for beta and release-candidate versions so they order below the .0 release of the
   * same minor, which has 0.
   */
  private final int myRev;
  private final int myBeta;
  private final int myRC;

  DlvGoVersion(int major, int minor, int rev, int beta, int RC) {
    myMajor = major;
    myMinor = minor;
    myRev = rev;
    myBeta = beta;
    myRC = RC;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DlvGoVersion version = (DlvGoVersion)o;
    return myMajor == version.myMajor &&
           myMinor == version.myMinor &&
           myRev == version.myRev &&
           myBeta == version.myBeta &&
           myRC == version.myRC;
  }

  @Override
  public int hashCode() {
    return Objects.hash(myMajor, myMinor, myRev, myBeta, myRC);
  }

  public int getMajor() {
    return myMajor;
  }

  public int getMinor() {
    return myMinor;
  }

  @Override
  public String toString() {
    return "DlvGoVersion{" +
           "myMajor=" + myMajor +
           ", myMinor=" + myMinor +
           ", myRev=" + myRev +
           ", myBeta=" + myBeta +
           ", myRC=" + myRC +
           '}';
  }

  /**
   * parse gives development builds major -1; any negative major counts as devel.
   */
  boolean isDevel() {
    return myMajor < 0;
  }
  
  public boolean isAfterOrEqual(@NotNull DlvGoVersion other) {
    return compareTo(other) >= 0;
  }
  
  @Override
  public int compareTo(@NotNull DlvGoVersion o) {
    // Devel versions are equal to each other and greater than any release, whatever their other
    // fields.
    if (isDevel() && o.isDevel()) return 0;
    if (isDevel()) return 1;
    if (o.isDevel()) return -1;

    int sign = Integer.compare(myMajor, o.myMajor);
    if (sign != 0) return sign;
    sign = Integer.compare(myMinor, o.myMinor);
    if (sign != 0) return sign;
    sign = Integer.compare(myRev, o.myRev);
    if (sign != 0) return sign;
    // RC is compared before beta. "1.21beta1" has rc 0 and "1.21rc1" has rc 1, so at equal rev -1
    // every beta sorts below every rc of the same minor.
    sign = Integer.compare(myRC, o.myRC);
    if (sign != 0) return sign;
    return Integer.compare(myBeta, o.myBeta);
  }

  @Nullable
  public static DlvGoVersion parse(@Nullable String version) {
    if (version == null) return null;
    // Any string starting with "devel" is a development build, and the rest of it is not read.
    if (version.startsWith(DEVEL)) return new DlvGoVersion(-1, 0, 0, 0, 0);
    version = StringUtil.trimStart(version, GO_PREFIX);
    int spaceIdx = version.indexOf(' ');
    // Text after the first space is dropped, so "go1.21.3 linux/amd64" becomes "1.21.3".
    if (spaceIdx >= 0) version = version.substring(0, spaceIdx);
    List<String> parts = StringUtil.split(version, ".");
    try {
      switch (parts.size()) {
        // With two parts, the minor part may carry a prerelease suffix. "1.21rc2" splits "21rc2"
        // into "21" and "2", giving 1, 21, rev -1, beta 0, rc 2.
        case 2:
          int major = Integer.valueOf(parts.get(0));
          List<String> beta = StringUtil.split(parts.get(1), BETA);
          int minor;
          int rev;
          int betaVersion;
          int rc;
          if (beta.size() == 2) {
            minor = Integer.valueOf(beta.get(0));
            rev = -1;
            betaVersion = Integer.valueOf(beta.get(1));
            rc = 0;
          }
          else {
            List<String> rc_versions = StringUtil.split(parts.get(1), RC);
            if (rc_versions.size() == 2) {
              minor = Integer.valueOf(rc_versions.get(0));
              rev = -1;
              betaVersion = 0;
              rc = Integer.valueOf(rc_versions.get(1));
            }
            else {
              minor = Integer.valueOf(parts.get(1));
              rev = 0;
              betaVersion = 0;
              rc = 0;
            }
          }
          return new DlvGoVersion(major, minor, rev, betaVersion, rc);
        case 3:
        // A fourth part is allowed but ignored. "1.21.3" gives 1, 21, 3 with no prerelease.
        case 4: 
          major = Integer.valueOf(parts.get(0));
          minor = Integer.valueOf(parts.get(1));
          int revision = Integer.valueOf(parts.get(2));
          return new DlvGoVersion(major, minor, revision, 0, 0);
      }
    }
    catch (NumberFormatException ignored) {
    }
    // Any other part count, or a non-numeric part caught above, gives null.
    return null;
  }
}
