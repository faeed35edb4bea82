// Stand-in for the host: LangDiffIgnoredRangeProvider, tells a diff which ranges of a file in a language it may ignore.
package com.intellij.diff.lang;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public abstract class LangDiffIgnoredRangeProvider {
  /** What the option of the diff settings that ignores these ranges is called. */
  public abstract @NotNull String getDescription();

  protected abstract boolean accepts(@NotNull Project project, @NotNull Language language);

  protected abstract @NotNull List<TextRange> computeIgnoredRanges(@NotNull Project project, @NotNull CharSequence text,
                                                                  @NotNull Language language);
}
