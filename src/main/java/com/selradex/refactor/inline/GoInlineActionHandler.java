package com.selradex.refactor.inline;

import com.selradex.GoLanguage;
import com.intellij.lang.Language;
import com.intellij.lang.refactoring.InlineActionHandler;

/**
 * Base of the inline refactorings of Go code.
 */
public abstract class GoInlineActionHandler extends InlineActionHandler {
  @Override
  public boolean isEnabledForLanguage(Language l) {
    return l == GoLanguage.INSTANCE;
  }
}
