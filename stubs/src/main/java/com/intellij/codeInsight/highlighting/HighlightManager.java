// Stand-in for the host: adds temporary highlights to an editor; without a screen there is nothing to show them in.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HighlightManager {
  private static final Map<Project, HighlightManager> INSTANCES = new WeakHashMap<>();

  public static @NotNull HighlightManager getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, p -> new HighlightManager());
    }
  }

  /**
   * Empty in this stub: no highlighter is made or added to outHighlighters, unlike the platform,
   * which does both.
   */
  public void addRangeHighlight(@NotNull Editor editor, int startOffset, int endOffset, @NotNull TextAttributesKey attributesKey,
                                boolean hideByTextChange, boolean hideByAnyKey,
                                @Nullable Collection<? super RangeHighlighter> outHighlighters) {
  }
}
