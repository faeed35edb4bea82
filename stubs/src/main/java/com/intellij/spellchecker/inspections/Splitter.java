// Stand-in for the host: splits text into the words the spell checker checks.
package com.intellij.spellchecker.inspections;

import com.intellij.openapi.util.TextRange;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Splitter {
  /** Hands the range of each word within range of the text to the consumer. */
  void split(@Nullable String text, @NotNull TextRange range, @NotNull Consumer<? super TextRange> consumer);
}
