// Stand-in for the host: LexerEditorHighlighter, the tokens of a document as the highlighting lexer splits it.
package com.intellij.openapi.editor.ex.util;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/** The document is lexed again when it has changed since the last iterator. */
public class LexerEditorHighlighter implements EditorHighlighter {
  private final SyntaxHighlighter myHighlighter;
  private final Document myDocument;
  private long myStamp = -1;
  private int[] myStarts = new int[0];
  private int[] myEnds = new int[0];
  private IElementType[] myTypes = new IElementType[0];

  public LexerEditorHighlighter(@NotNull SyntaxHighlighter highlighter, @NotNull Document document) {
    myHighlighter = highlighter;
    myDocument = document;
  }

  /**
   * Lexes the whole text again whenever the stamp has changed; the host relexes only the changed
   * part as the document is edited.
   */
  private synchronized void lex() {
    if (myStamp == myDocument.getModificationStamp()) return;
    CharSequence text = myDocument.getImmutableCharSequence();
    Lexer lexer = myHighlighter.getHighlightingLexer();
    lexer.start(text, 0, text.length(), 0);
    int count = 0;
    int[] starts = new int[64];
    int[] ends = new int[64];
    IElementType[] types = new IElementType[64];
    for (IElementType type; (type = lexer.getTokenType()) != null; lexer.advance()) {
      if (count == starts.length) {
        starts = java.util.Arrays.copyOf(starts, count * 2);
        ends = java.util.Arrays.copyOf(ends, count * 2);
        types = java.util.Arrays.copyOf(types, count * 2);
      }
      starts[count] = lexer.getTokenStart();
      ends[count] = lexer.getTokenEnd();
      types[count] = type;
      count++;
    }
    myStarts = java.util.Arrays.copyOf(starts, count);
    myEnds = java.util.Arrays.copyOf(ends, count);
    myTypes = java.util.Arrays.copyOf(types, count);
    myStamp = myDocument.getModificationStamp();
  }

  @Override
  public @NotNull HighlighterIterator createIterator(int startOffset) {
    lex();
    int[] starts = myStarts;
    int[] ends = myEnds;
    IElementType[] types = myTypes;
    int low = 0;
    int high = starts.length - 1;
    int index = starts.length;
    while (low <= high) {
      int mid = (low + high) >>> 1;
      if (ends[mid] <= startOffset) low = mid + 1;
      else {
        index = mid;
        high = mid - 1;
      }
    }
    int first = index;
    return new HighlighterIterator() {
      private int myIndex = first;

      @Override
      public int getStart() {
        return starts[myIndex];
      }

      @Override
      public int getEnd() {
        return ends[myIndex];
      }

      @Override
      public IElementType getTokenType() {
        return types[myIndex];
      }

      @Override
      public void advance() {
        myIndex++;
      }

      @Override
      public void retreat() {
        myIndex--;
      }

      @Override
      public boolean atEnd() {
        return myIndex < 0 || myIndex >= starts.length;
      }

      @Override
      public @NotNull Document getDocument() {
        return myDocument;
      }
    };
  }
}
