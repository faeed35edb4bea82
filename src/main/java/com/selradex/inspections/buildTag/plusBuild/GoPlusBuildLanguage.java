/*
 * Language of plus-build expressions, marked as dependent so it is not offered as a standalone
 * language.
 */
package com.selradex.inspections.buildTag.plusBuild;

import com.intellij.codeInsight.intention.impl.QuickEditActionKeys;
import com.intellij.lang.DependentLanguage;
import com.intellij.lang.Language;

public class GoPlusBuildLanguage extends Language implements DependentLanguage {
  public final static GoPlusBuildLanguage INSTANCE = new GoPlusBuildLanguage();

  public GoPlusBuildLanguage() {
    super("GoPlusBuild");
    // Turns off the quick-edit action for fragments of this language.
    putUserData(QuickEditActionKeys.EDIT_ACTION_AVAILABLE, false);
  }
}
