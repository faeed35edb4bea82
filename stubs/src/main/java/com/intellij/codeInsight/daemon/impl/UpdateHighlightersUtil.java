// Stand-in for the host: shows highlights in the editors of a document.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UpdateHighlightersUtil {
  private UpdateHighlightersUtil() {
  }

  /** Without a screen there are no editors to show the highlights in. */
  public static void setHighlightersToEditor(@NotNull Project project, @NotNull Document document, int startOffset, int endOffset,
                                             @NotNull Collection<? extends HighlightInfo> highlights,
                                             @Nullable EditorColorsScheme colorsScheme, int group) {
  }
}
