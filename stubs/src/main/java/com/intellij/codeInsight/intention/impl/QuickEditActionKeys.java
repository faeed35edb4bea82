// Stand-in for the host: keys of the "edit fragment" action on injected languages.
package com.intellij.codeInsight.intention.impl;

import com.intellij.openapi.util.Key;

public final class QuickEditActionKeys {
  /** Put on a language with false, the fragment editor is not offered for it. */
  public static final Key<Boolean> EDIT_ACTION_AVAILABLE = Key.create("EDIT_ACTION_AVAILABLE");

  private QuickEditActionKeys() {
  }
}
