/*
 * Registers a dependent GoTag language, with quick edit disabled for its fragments.
 */
package com.selradex.inspections.tag;

import com.intellij.codeInsight.intention.impl.QuickEditActionKeys;
import com.intellij.lang.DependentLanguage;
import com.intellij.lang.Language;

public class GoTagLanguage extends Language implements DependentLanguage {
  public static final GoTagLanguage INSTANCE = new GoTagLanguage();

  public GoTagLanguage() {
    super("GoTag");
    //noinspection deprecation
    putUserData(QuickEditActionKeys.EDIT_ACTION_AVAILABLE, false);
  }
}
