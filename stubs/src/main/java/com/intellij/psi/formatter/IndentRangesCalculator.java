// Stand-in for the host: finds the leading white space of the lines a range touches.
package com.intellij.psi.formatter;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class IndentRangesCalculator {
  private final Document myDocument;
  private final TextRange myRange;

  public IndentRangesCalculator(@NotNull Document document, @NotNull TextRange range) {
    myDocument = document;
    myRange = range;
  }

  /** For each line from the range's start to its end, the range of its leading spaces and tabs (may be empty). */
  @NotNull
  public List<TextRange> calcIndentRanges() {
    CharSequence text = myDocument.getCharsSequence();
    int firstLine = myDocument.getLineNumber(myRange.getStartOffset());
    int lastLine = myDocument.getLineNumber(myRange.getEndOffset());
    List<TextRange> result = new ArrayList<>();
    for (int line = firstLine; line <= lastLine; line++) {
      int start = myDocument.getLineStartOffset(line);
      int end = myDocument.getLineEndOffset(line);
      int indentEnd = start;
      while (indentEnd < end && (text.charAt(indentEnd) == ' ' || text.charAt(indentEnd) == '\t')) indentEnd++;
      result.add(new TextRange(start, indentEnd));
    }
    return result;
  }
}
