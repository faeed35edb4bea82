package com.selradex.inspections.time;

import com.intellij.codeInsight.intention.impl.QuickEditActionKeys;
import com.intellij.lang.DependentLanguage;
import com.intellij.lang.Language;

/**
 * The layout language of the time package (Format, Parse...), injected into layout strings.
 */
public class GoTimeLanguage extends Language implements DependentLanguage {
  public static final GoTimeLanguage INSTANCE = new GoTimeLanguage();

  private GoTimeLanguage() {
    super("GoTime");
    putUserData(QuickEditActionKeys.EDIT_ACTION_AVAILABLE, false);
  }
}
