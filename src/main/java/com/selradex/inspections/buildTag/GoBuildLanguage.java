package com.selradex.inspections.buildTag;

import com.intellij.codeInsight.intention.impl.QuickEditActionKeys;
import com.intellij.lang.DependentLanguage;
import com.intellij.lang.Language;

/**
 * The expression language of //go:build lines, injected after the directive's "go:build" word.
 */
public class GoBuildLanguage extends Language implements DependentLanguage {
  public final static GoBuildLanguage INSTANCE = new GoBuildLanguage();

  private GoBuildLanguage() {
    super("GoBuild");
    putUserData(QuickEditActionKeys.EDIT_ACTION_AVAILABLE, false);
  }
}
