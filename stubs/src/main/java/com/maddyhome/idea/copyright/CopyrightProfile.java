// Stand-in for the host: CopyrightProfile, a copyright notice and the word that finds old notices.
package com.maddyhome.idea.copyright;

import org.jetbrains.annotations.NotNull;

public class CopyrightProfile {
  private String myNotice = "";
  private String myKeyword = "Copyright";

  public @NotNull String getNotice() {
    return myNotice;
  }

  public @NotNull String getKeyword() {
    return myKeyword;
  }
}
