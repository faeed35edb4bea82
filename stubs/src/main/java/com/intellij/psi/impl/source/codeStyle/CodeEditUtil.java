// Stand-in for the host: helpers for PSI edits that the formatter follows up.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;

public final class CodeEditUtil {
  /** Set on nodes that the next reformat should cover. */
  public static final Key<Boolean> REFORMAT_KEY = Key.create("REFORMAT");

  private CodeEditUtil() {
  }

  public static void markToReformat(@NotNull ASTNode node, boolean value) {
    node.putUserData(REFORMAT_KEY, value ? Boolean.TRUE : null);
  }
}
