// Stand-in for the host: a position in an editor's text seen as a stream of syntax elements.
package com.intellij.psi.impl.source.codeStyle;

import java.util.function.Function;

import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Walks the highlighted tokens of the text; each token is seen as the syntax element its type maps to. */
public class SemanticEditorPosition {
  private final HighlighterIterator myIterator;
  private final Function<? super IElementType, ? extends @Nullable SyntaxElement> myTypeMapper;

  public SemanticEditorPosition(@NotNull HighlighterIterator iterator,
                                @NotNull Function<? super IElementType, ? extends @Nullable SyntaxElement> typeMapper) {
    myIterator = iterator;
    myTypeMapper = typeMapper;
  }

  /** Whether the position is past either end of the text. */
  public boolean isAtEnd() {
    return myIterator.atEnd();
  }

  public boolean isAt(@NotNull SyntaxElement element) {
    return !myIterator.atEnd() && myTypeMapper.apply(myIterator.getTokenType()) == element;
  }

  public boolean isAtAnyOf(@NotNull SyntaxElement @NotNull ... elements) {
    for (SyntaxElement element : elements) {
      if (isAt(element)) return true;
    }
    return false;
  }

  /** Moves back over every token that is one of the elements. */
  public void moveBeforeOptionalMix(@NotNull SyntaxElement @NotNull ... elements) {
    while (isAtAnyOf(elements)) myIterator.retreat();
  }

  /** The start of the token at the position. */
  public int getStartOffset() {
    return myIterator.getStart();
  }

  /** A kind of token as a line indent provider sees it. */
  public interface SyntaxElement {
  }
}
