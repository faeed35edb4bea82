// Stand-in for the host: SyntaxHighlighterFactory, makes the SyntaxHighlighter for a file (registered per language).
package com.intellij.openapi.fileTypes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The host registers the descriptor's factories by language ({@link #register}). */
public abstract class SyntaxHighlighterFactory {
  private static final Map<Language, SyntaxHighlighterFactory> ourFactories = new ConcurrentHashMap<>();

  public static void register(@NotNull Language language, @NotNull SyntaxHighlighterFactory factory) {
    ourFactories.put(language, factory);
  }

  /** A language's highlighter registered by itself, used when the language has no factory. */
  public static void register(@NotNull Language language, @NotNull SyntaxHighlighter highlighter) {
    ourFactories.putIfAbsent(language, new SyntaxHighlighterFactory() {
      @Override
      public @NotNull SyntaxHighlighter getSyntaxHighlighter(@Nullable Project project, @Nullable VirtualFile virtualFile) {
        return highlighter;
      }
    });
  }

  /** The highlighter of the language's registered factory, or null when it has none. */
  public static @Nullable SyntaxHighlighter getSyntaxHighlighter(@NotNull Language language, @Nullable Project project,
                                                               @Nullable VirtualFile file) {
    SyntaxHighlighterFactory factory = ourFactories.get(language);
    return factory == null ? null : factory.getSyntaxHighlighter(project, file);
  }

  public abstract @NotNull SyntaxHighlighter getSyntaxHighlighter(@Nullable Project project, @Nullable VirtualFile virtualFile);
}
