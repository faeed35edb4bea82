// Stand-in for the host: TypedHandler, what typing one char into an editor does.
package com.intellij.codeInsight.editorActions;

import com.intellij.codeInsight.AutoPopupController;
import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.codeInsight.lookup.impl.LookupImpl;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.lang.BracePair;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.actions.EnterAction;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The registered typed handlers are asked before the char goes in (beforeSelectionRemoved) and after it (charTyped);
 * a STOP ends the round. Reading the editor's highlighter, an opening bracket of one of the language's brace pairs
 * gets its closing one where the brace matcher allows it before the next token, a closing bracket at the caret is
 * typed over when that pair's brackets are balanced, and a quote is paired or typed over as the language's quote
 * handler says. Tab goes to the next variable of a template being typed, or expands the template whose key ends at
 * the caret (TemplateManagerImpl.nextOrExpand); Enter is EditorEnter's (EnterAction.pressed).
 * A '.' or a name's first char opens the completion list.
 */
public final class TypedHandler {
  private static final ExtensionPointName<TypedHandlerDelegate> EP_NAME = ExtensionPointName.create("com.intellij.typedHandler");
  private static final LanguageExtension<QuoteHandler> QUOTE_HANDLERS = new LanguageExtension<>("com.intellij.lang.quoteHandler");
  private static final LanguageExtension<PairedBraceMatcher> BRACE_MATCHERS = new LanguageExtension<>("com.intellij.lang.braceMatcher");

  public void execute(@NotNull Editor editor, char c, @NotNull DataContext dataContext) {
    Project project = editor.getProject();
    if (c == '\n') {
      EnterAction.pressed(editor);
      return;
    }
    if (c == '\t' && project != null && TemplateManagerImpl.getInstanceImpl(project).nextOrExpand(editor, c)) return;
    PsiFile file = project == null ? null : PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    List<TypedHandlerDelegate> delegates = EP_NAME.getExtensionList();
    if (file != null) {
      checkAutoPopup(editor, c, project, file, delegates);
      for (TypedHandlerDelegate delegate : delegates) {
        if (delegate.beforeSelectionRemoved(c, project, editor, file) == TypedHandlerDelegate.Result.STOP) return;
      }
    }
    QuoteHandler quoteHandler = file == null ? null : QUOTE_HANDLERS.forLanguage(file.getLanguage());
    PairedBraceMatcher braceMatcher = file == null ? null : BRACE_MATCHERS.forLanguage(file.getLanguage());
    // typing is a command, so what listens for its changes (a running lesson) sees them once the caret is placed too
    CommandProcessor.getInstance().executeCommand(project, () -> ApplicationManager.getApplication().runWriteAction(() -> {
      if (editor.getCaretModel().getCaretCount() > 1) typeAtEachCaret(editor, c);
      else type(editor, c, isQuote(c) ? quoteHandler : null, braceMatcher);
    }), null, null);
    if (file == null) return;
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    if (file == null) return;
    for (TypedHandlerDelegate delegate : delegates) {
      if (delegate.charTyped(c, project, editor, file) == TypedHandlerDelegate.Result.STOP) return;
    }
  }

  /**
   * Before the char goes in, the handlers may ask for the completion list (a STOP ends the round); unless one stopped, a '.'
   * asks for it, and so does a letter or '_' when no list is open (an open list narrows as the name is typed on).
   */
  private static void checkAutoPopup(@NotNull Editor editor, char c, @NotNull Project project, @NotNull PsiFile file,
                                     @NotNull List<TypedHandlerDelegate> delegates) {
    for (TypedHandlerDelegate delegate : delegates) {
      if (delegate.checkAutoPopup(c, project, editor, file) == TypedHandlerDelegate.Result.STOP) return;
    }
    if (c == '.' || (Character.isLetter(c) || c == '_') && LookupImpl.getActiveLookup(editor) == null) {
      AutoPopupController.getInstance(project).scheduleAutoPopup(editor);
    }
  }

  /** With several carets the char goes in at each of them, the last one first, and each caret moves past it. */
  private static void typeAtEachCaret(@NotNull Editor editor, char c) {
    editor.getSelectionModel().removeSelection();
    List<Caret> carets = new ArrayList<>(editor.getCaretModel().getAllCarets());
    carets.sort(Comparator.comparingInt(Caret::getOffset).reversed());
    for (Caret caret : carets) {
      int offset = caret.getOffset();
      editor.getDocument().insertString(offset, String.valueOf(c));
      caret.moveToOffset(offset + 1);
    }
  }

  private static void type(@NotNull Editor editor, char c, @Nullable QuoteHandler quoteHandler, @Nullable PairedBraceMatcher braceMatcher) {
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
    if (braceMatcher != null && offset < document.getTextLength() && document.getCharsSequence().charAt(offset) == c) {
      BracePair pair = pairAt(editor, offset, braceMatcher, false);
      if (pair != null && isBalanced(editor, pair)) {
        editor.getCaretModel().moveToOffset(offset + 1);
        return;
      }
    }
    document.insertString(offset, String.valueOf(c));
    editor.getCaretModel().moveToOffset(offset + 1);
    String closing = closingOf(c);
    if (closing != null && braceMatcher != null && CodeInsightSettings.getInstance().AUTOINSERT_PAIR_BRACKET) {
      BracePair pair = pairAt(editor, offset, braceMatcher, true);
      if (pair != null) {
        HighlighterIterator next = editor.getHighlighter().createIterator(offset + 1);
        if (braceMatcher.isPairedBracesAllowedBeforeType(pair.getLeftBraceType(), next.atEnd() ? null : next.getTokenType())) {
          document.insertString(offset + 1, closing);
        }
      }
    }
    else if (quoteHandler != null) {
      HighlighterIterator iterator = editor.getHighlighter().createIterator(offset);
      if (!iterator.atEnd() && quoteHandler.isOpeningQuote(iterator, offset) && quoteHandler.hasNonClosedLiteral(editor, iterator, offset)) {
        document.insertString(offset + 1, String.valueOf(c));
      }
    }
  }

  /** The pair whose left (or right) brace is the one-char token at the offset, or null. */
  private static @Nullable BracePair pairAt(@NotNull Editor editor, int offset, @NotNull PairedBraceMatcher braceMatcher, boolean left) {
    HighlighterIterator iterator = editor.getHighlighter().createIterator(offset);
    if (iterator.atEnd() || iterator.getStart() != offset || iterator.getEnd() != offset + 1) return null;
    for (BracePair pair : braceMatcher.getPairs()) {
      if ((left ? pair.getLeftBraceType() : pair.getRightBraceType()) == iterator.getTokenType()) return pair;
    }
    return null;
  }

  /** Whether the document has as many left braces of the pair as right ones. */
  private static boolean isBalanced(@NotNull Editor editor, @NotNull BracePair pair) {
    int depth = 0;
    for (HighlighterIterator iterator = editor.getHighlighter().createIterator(0); !iterator.atEnd(); iterator.advance()) {
      IElementType type = iterator.getTokenType();
      if (type == pair.getLeftBraceType()) depth++;
      else if (type == pair.getRightBraceType()) depth--;
    }
    return depth == 0;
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
