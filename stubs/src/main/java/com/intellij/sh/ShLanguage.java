// Stand-in for the host: ShLanguage, the shell script language of the shell plug-in.
package com.intellij.sh;

import com.intellij.lang.Language;

public final class ShLanguage extends Language {
  public static final ShLanguage INSTANCE = new ShLanguage();

  private ShLanguage() {
    super("Shell Script");
  }
}
