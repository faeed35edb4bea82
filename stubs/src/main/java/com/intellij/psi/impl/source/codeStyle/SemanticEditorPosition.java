// Stand-in for the host: a position in an editor's text seen as a stream of syntax elements.
package com.intellij.psi.impl.source.codeStyle;

public class SemanticEditorPosition {
  /** A kind of token as a line indent provider sees it. */
  public interface SyntaxElement {
  }
}
