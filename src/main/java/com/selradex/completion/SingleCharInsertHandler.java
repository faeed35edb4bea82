/*
 * Completion insert handler that, after a lookup item is accepted, makes sure a fixed character
 * follows the inserted text. It then puts the caret just past that character and schedules the
 * completion popup again. The static helpers add the character only when it is not already at the
 * offset.
 */
package com.selradex.completion;

import com.intellij.codeInsight.AutoPopupController;
import com.intellij.codeInsight.completion.BasicInsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;

public class SingleCharInsertHandler extends BasicInsertHandler<LookupElement> {
  private final char myChar;

  public SingleCharInsertHandler(char aChar) { myChar = aChar; }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    final Editor editor = context.getEditor();
    int tailOffset = context.getTailOffset();
    // The handler places the character itself, so the typed completion character is suppressed to
    // avoid writing it twice.
    context.setAddCompletionChar(false);
    insertCharIfMissing(editor.getDocument(), tailOffset, myChar);
    // The caret goes to tailOffset + 1 whether the character was just inserted or was already
    // there, so it always lands after it.
    editor.getCaretModel().moveToOffset(tailOffset + 1);
    AutoPopupController.getInstance(context.getProject()).scheduleAutoPopup(editor);
  }

  static void insertCharIfMissing(@NotNull Document document, int offset, char aChar) {
    if (!hasCharAt(document, offset, aChar)) {
      document.insertString(offset, String.valueOf(aChar));
    }
  }

  static boolean hasCharAt(@NotNull Document document, int offset, char aChar) {
    // The length check runs first, so an offset at or past the end returns false instead of making
    // charAt fail.
    return document.getTextLength() > offset && document.getCharsSequence().charAt(offset) == aChar;
  }
}
