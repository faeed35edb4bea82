/*
 * Adapts the platform's Java-like line indent machinery to Go. Token mapping, the language check
 * and the indent computation all go to GoLineIndentProvider. Each getIndent call builds a fresh
 * anonymous GoLineIndentProvider bound to the current project and editor. That provider gets the
 * document's immutable text, the raw-string indent setting and editor positions through the
 * methods defined here.
 */
package com.selradex.formatter;

import com.intellij.go.frontback.GoFrontbackSettings;
import com.intellij.lang.Language;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.codeStyle.SemanticEditorPosition;
import com.intellij.psi.impl.source.codeStyle.lineIndent.IndentCalculator;
import com.intellij.psi.impl.source.codeStyle.lineIndent.JavaLikeLangLineIndentProvider;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GoIntellijLineIndentProvider extends JavaLikeLangLineIndentProvider {
  @Override
  protected SemanticEditorPosition.@Nullable SyntaxElement mapType(@NotNull IElementType tokenType) {
    return GoLineIndentProvider.mapType(tokenType);
  }

  @Override
  public boolean isSuitableForLanguage(@NotNull Language language) {
    return GoLineIndentProvider.isSuitableForLanguage(language);
  }

  @Override
  protected @Nullable IndentCalculator getIndent(@NotNull Project project,
                                                 @NotNull Editor editor,
                                                 @Nullable Language language,
                                                 int offset) {
    // A new provider is made on every call, so it always reads this editor's current document;
    // nothing is kept between calls.
    return createGoLineIndentProvider(project, editor).getIndent(offset);
  }

  private @NotNull GoLineIndentProvider createGoLineIndentProvider(@NotNull Project project, @NotNull Editor editor) {
    return new GoLineIndentProvider() {
      @Override
      public @NotNull CharSequence getText() {
        return editor.getDocument().getImmutableCharSequence();
      }

      @Override
      public boolean isIndentOnEnterInRawStrings() {
        // Read from an application-level service, so the value is shared by all projects.
        return ApplicationManager.getApplication().getService(GoFrontbackSettings.class).getIndentOnEnterInRawStrings();
      }

      @Override
      public @NotNull IndentCalculatorFactory getIndentCalculatorFactory() {
        return new IndentCalculatorFactory(project, editor);
      }

      @Override
      public SemanticEditorPosition getPosition(int offset) {
        // The qualified this reaches the outer class's getPosition(editor, offset) instead of
        // calling this override again.
        return GoIntellijLineIndentProvider.this.getPosition(editor, offset);
      }
    };
  }
}
