// Stand-in for the host: SyntaxHighlighterFactory, makes the SyntaxHighlighter for a file (registered per language).
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The factories and highlighters that the descriptors register by language (a highlighter serves every file of its language). */
public abstract class SyntaxHighlighterFactory {
  private static final LanguageExtension<SyntaxHighlighterFactory> FACTORIES = new LanguageExtension<>("com.intellij.lang.syntaxHighlighterFactory");
  private static final LanguageExtension<SyntaxHighlighter> HIGHLIGHTERS = new LanguageExtension<>("com.intellij.lang.syntaxHighlighter");

  /** The highlighter of the language's registered factory, else its registered highlighter, or null when it has neither. */
  public static @Nullable SyntaxHighlighter getSyntaxHighlighter(@NotNull Language language, @Nullable Project project,
                                                               @Nullable VirtualFile file) {
    SyntaxHighlighterFactory factory = FACTORIES.forLanguage(language);
    return factory != null ? factory.getSyntaxHighlighter(project, file) : HIGHLIGHTERS.forLanguage(language);
  }

  public abstract @NotNull SyntaxHighlighter getSyntaxHighlighter(@Nullable Project project, @Nullable VirtualFile virtualFile);
}
