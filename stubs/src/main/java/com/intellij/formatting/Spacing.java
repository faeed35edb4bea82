// Stand-in for the host: the spaces and line breaks the formatter puts between two blocks.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;

public class Spacing {
  private static final Spacing READ_ONLY = new Spacing(0, Integer.MAX_VALUE, 0, true, Integer.MAX_VALUE, true);

  private final int myMinSpaces;
  private final int myMaxSpaces;
  private final int myMinLineFeeds;
  private final boolean myKeepLineBreaks;
  private final int myKeepBlankLines;
  private final boolean myReadOnly;

  protected Spacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines, boolean readOnly) {
    myMinSpaces = minSpaces;
    myMaxSpaces = Math.max(minSpaces, maxSpaces);
    myMinLineFeeds = minLineFeeds;
    myKeepLineBreaks = keepLineBreaks;
    myKeepBlankLines = keepBlankLines;
    myReadOnly = readOnly;
  }

  public static @NotNull Spacing createSpacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
    return new Spacing(minSpaces, maxSpaces, minLineFeeds, keepLineBreaks, keepBlankLines, false);
  }

  /** Like createSpacing, but a line feed is required only if the text in the range spans several lines. */
  public static @NotNull Spacing createDependentLFSpacing(int minSpaces, int maxSpaces, @NotNull TextRange dependencyRange,
                                                          boolean keepLineBreaks, int keepBlankLines) {
    return new DependentSpacing(minSpaces, maxSpaces, dependencyRange, keepLineBreaks, keepBlankLines);
  }

  /** The text between the blocks is left as it is. */
  public static @NotNull Spacing getReadOnlySpacing() {
    return READ_ONLY;
  }

  public int getMinSpaces() {
    return myMinSpaces;
  }

  public int getMaxSpaces() {
    return myMaxSpaces;
  }

  public int getMinLineFeeds() {
    return myMinLineFeeds;
  }

  public boolean shouldKeepLineFeeds() {
    return myKeepLineBreaks;
  }

  public int getKeepBlankLines() {
    return myKeepBlankLines;
  }

  public boolean isReadOnly() {
    return myReadOnly;
  }

  @Override
  public String toString() {
    return "<Spacing: minSpaces=" + myMinSpaces + " maxSpaces=" + myMaxSpaces + " minLineFeeds=" + myMinLineFeeds + ">";
  }

  /** A spacing whose line feed depends on whether a range of text spans several lines. */
  public static class DependentSpacing extends Spacing {
    private final TextRange myDependencyRange;

    DependentSpacing(int minSpaces, int maxSpaces, @NotNull TextRange dependencyRange, boolean keepLineBreaks, int keepBlankLines) {
      super(minSpaces, maxSpaces, 0, keepLineBreaks, keepBlankLines, false);
      myDependencyRange = dependencyRange;
    }

    public @NotNull TextRange getDependency() {
      return myDependencyRange;
    }
  }
}
