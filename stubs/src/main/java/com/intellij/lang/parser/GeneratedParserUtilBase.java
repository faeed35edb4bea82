// Stand-in for the host: the base of parser helper classes. Holds the type of the block that wraps
// tokens a parser gave up on.
package com.intellij.lang.parser;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;

public class GeneratedParserUtilBase {
  /** Wraps a run of tokens that a recovering parser skipped. */
  public static final IElementType DUMMY_BLOCK = new IElementType("DUMMY_BLOCK", Language.ANY);

  protected GeneratedParserUtilBase() {
  }
}
