// Stand-in for the host: a tokenizer for literals with escape sequences; checks the unescaped text and maps back.
package com.intellij.spellchecker.tokenizer;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.spellchecker.inspections.PlainTextSplitter;

import org.jetbrains.annotations.NotNull;

public abstract class EscapeSequenceTokenizer<T extends PsiElement> extends Tokenizer<T> {
  /**
   * Splits the unescaped text into words and hands each to the consumer at its place in the element:
   * offsets[i] is the offset in the element's text of unescaped character i (one more entry for the end).
   */
  public static void processTextWithOffsets(@NotNull PsiElement element, @NotNull TokenConsumer consumer, @NotNull StringBuilder unescapedText,
                                            int @NotNull [] offsets, int startOffset) {
    String text = unescapedText.toString();
    PlainTextSplitter.getInstance().split(text, new TextRange(0, text.length()), range -> {
      int start = offsets[range.getStartOffset()] + startOffset;
      String word = text.substring(range.getStartOffset(), range.getEndOffset());
      consumer.consumeToken(element, word, false, start, new TextRange(0, word.length()), PlainTextSplitter.getInstance());
    });
  }
}
