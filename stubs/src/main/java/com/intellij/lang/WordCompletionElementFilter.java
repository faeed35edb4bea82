// Stand-in for the host: tells where plain word completion is offered.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface WordCompletionElementFilter {
  boolean isWordCompletionEnabledIn(IElementType element);
}
