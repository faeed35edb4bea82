// Stand-in for the host: the highlighting pass factories of a project, each with the passes it runs after.
package com.intellij.codeHighlighting;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextEditorHighlightingPassRegistrar {
  private static final Map<Project, TextEditorHighlightingPassRegistrar> INSTANCES = new WeakHashMap<>();
  /** Ids below this are the host's own passes. */
  private static final int FIRST_FREE_ID = 100;

  private final List<TextEditorHighlightingPassFactory> myFactories = new ArrayList<>();
  private int myNextId = FIRST_FREE_ID;

  public static @NotNull TextEditorHighlightingPassRegistrar getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, p -> new TextEditorHighlightingPassRegistrar());
    }
  }

  /**
   * Registers a factory whose passes run after the passes with the given ids have completed (or started);
   * returns the id its passes get (forcedPassId unless that is -1).
   */
  public synchronized int registerTextEditorHighlightingPass(@NotNull TextEditorHighlightingPassFactory factory,
                                                             int @Nullable [] runAfterCompletionOf,
                                                             int @Nullable [] runAfterStartingOf,
                                                             boolean runIntentionsPassAfter,
                                                             int forcedPassId) {
    myFactories.add(factory);
    return forcedPassId == -1 ? myNextId++ : forcedPassId;
  }
}
