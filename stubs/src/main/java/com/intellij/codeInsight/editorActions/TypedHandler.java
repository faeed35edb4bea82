// Stand-in for the host: TypedHandler, what typing one char into an editor does.
package com.intellij.codeInsight.editorActions;

import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The registered typed handlers are asked before the char goes in (beforeSelectionRemoved) and after it (charTyped);
 * a STOP ends the round. An opening bracket gets its closing one, and a quote is paired or typed over as the
 * language's quote handler says, reading the editor's highlighter. Tab and Enter go to the next variable of a template
 * being typed, and Tab expands the template whose key ends at the caret (TemplateManagerImpl.nextOrExpand).
 */
public final class TypedHandler {
  private static final ExtensionPointName<TypedHandlerDelegate> EP_NAME = ExtensionPointName.create("com.intellij.typedHandler");
  private static final LanguageExtension<QuoteHandler> QUOTE_HANDLERS = new LanguageExtension<>("com.intellij.lang.quoteHandler");

  public void execute(@NotNull Editor editor, char c, @NotNull DataContext dataContext) {
    Project project = editor.getProject();
    if ((c == '\t' || c == '\n') && project != null && TemplateManagerImpl.getInstanceImpl(project).nextOrExpand(editor, c)) return;
    PsiFile file = project == null ? null : PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    List<TypedHandlerDelegate> delegates = EP_NAME.getExtensionList();
    if (file != null) {
      for (TypedHandlerDelegate delegate : delegates) {
        if (delegate.beforeSelectionRemoved(c, project, editor, file) == TypedHandlerDelegate.Result.STOP) return;
      }
    }
    QuoteHandler quoteHandler = file == null ? null : QUOTE_HANDLERS.forLanguage(file.getLanguage());
    ApplicationManager.getApplication().runWriteAction(() -> type(editor, c, isQuote(c) ? quoteHandler : null));
    if (file == null) return;
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    if (file == null) return;
    for (TypedHandlerDelegate delegate : delegates) {
      if (delegate.charTyped(c, project, editor, file) == TypedHandlerDelegate.Result.STOP) return;
    }
  }

  private static void type(@NotNull Editor editor, char c, @Nullable QuoteHandler quoteHandler) {
    Document document = editor.getDocument();
    SelectionModel selection = editor.getSelectionModel();
    if (selection.hasSelection()) {
      int start = selection.getSelectionStart();
      document.deleteString(start, selection.getSelectionEnd());
      selection.removeSelection();
      editor.getCaretModel().moveToOffset(start);
    }
    int offset = editor.getCaretModel().getOffset();
    if (quoteHandler != null && offset < document.getTextLength() && document.getCharsSequence().charAt(offset) == c) {
      HighlighterIterator iterator = editor.getHighlighter().createIterator(offset);
      if (!iterator.atEnd() && quoteHandler.isClosingQuote(iterator, offset)) {
        editor.getCaretModel().moveToOffset(offset + 1);
        return;
      }
    }
    document.insertString(offset, String.valueOf(c));
    editor.getCaretModel().moveToOffset(offset + 1);
    String closing = closingOf(c);
    if (closing != null && CodeInsightSettings.getInstance().AUTOINSERT_PAIR_BRACKET) {
      document.insertString(offset + 1, closing);
    }
    else if (quoteHandler != null) {
      HighlighterIterator iterator = editor.getHighlighter().createIterator(offset);
      if (!iterator.atEnd() && quoteHandler.isOpeningQuote(iterator, offset) && quoteHandler.hasNonClosedLiteral(editor, iterator, offset)) {
        document.insertString(offset + 1, String.valueOf(c));
      }
    }
  }

  private static boolean isQuote(char c) {
    return c == '"' || c == '\'' || c == '`';
  }

  private static @Nullable String closingOf(char c) {
    return switch (c) {
      case '(' -> ")";
      case '[' -> "]";
      case '{' -> "}";
      default -> null;
    };
  }
}
