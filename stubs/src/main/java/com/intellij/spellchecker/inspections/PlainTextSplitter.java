// Stand-in for the host: splits plain text into words (runs of letters, with inner apostrophes).
package com.intellij.spellchecker.inspections;

import com.intellij.openapi.util.TextRange;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlainTextSplitter implements Splitter {
  private static final PlainTextSplitter INSTANCE = new PlainTextSplitter();

  public static @NotNull PlainTextSplitter getInstance() {
    return INSTANCE;
  }

  @Override
  public void split(@Nullable String text, @NotNull TextRange range, @NotNull Consumer<? super TextRange> consumer) {
    if (text == null) return;
    int end = Math.min(range.getEndOffset(), text.length());
    int i = range.getStartOffset();
    // Every letter run is a word, so links and mail addresses get checked; the platform splitter
    // skips them.
    while (i < end) {
      if (!Character.isLetter(text.charAt(i))) {
        i++;
        continue;
      }
      int start = i;
      while (i < end && (Character.isLetter(text.charAt(i)) ||
                         text.charAt(i) == '\'' && i + 1 < end && Character.isLetter(text.charAt(i + 1)))) {
        i++;
      }
      consumer.accept(new TextRange(start, i));
    }
  }
}
