package com.selradex.completion;

import com.intellij.lang.WordCompletionElementFilter;
import com.intellij.psi.tree.IElementType;

/**
 * Returning false for every element type turns off plain word completion everywhere in Go files.
 */
public class GoWordCompletionFilter implements WordCompletionElementFilter {
  @Override
  public boolean isWordCompletionEnabledIn(IElementType elementType) {
    return false;
  }
}
