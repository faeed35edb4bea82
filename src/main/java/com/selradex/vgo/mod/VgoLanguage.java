/*
 * A singleton language with ID "vgo", used by VgoFileType.
 */
package com.selradex.vgo.mod;

import com.intellij.lang.Language;

public final class VgoLanguage extends Language {
  public static final VgoLanguage INSTANCE = new VgoLanguage();

  private VgoLanguage() {
    super("vgo");
  }
}
