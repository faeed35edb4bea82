// Stand-in for the host: CommentByLineCommentAction ("CommentByLineComment"), the caret's or the selected lines commented out by the language's commenter, or uncommented when all are comments.
package com.intellij.codeInsight.generation.actions;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.codeInsight.generation.CommenterDataHolder;
import com.intellij.codeInsight.generation.SelfManagingCommenter;
import com.intellij.lang.Commenter;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Through the {@code lang.commenter} of the file's language, when it comments lines itself ({@link SelfManagingCommenter}):
 * lines that are all comments (at their first non-blank character) are uncommented, else each is commented, at its
 * first column or its first non-blank character as the language's {@code LINE_COMMENT_AT_FIRST_COLUMN} says. Without a
 * selection the caret then goes a line down.
 */
public class CommentByLineCommentAction extends CodeInsightAction {
  static final LanguageExtension<Commenter> COMMENTERS = new LanguageExtension<>("com.intellij.lang.commenter");

  @Override
  @SuppressWarnings("unchecked")
  protected @NotNull CodeInsightActionHandler getHandler() {
    return (project, editor, file) -> {
      if (!(COMMENTERS.forLanguage(file.getLanguage()) instanceof SelfManagingCommenter<?> commenter)) return;
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      WriteCommandAction.runWriteCommandAction(project, null, null,
                                               () -> comment(editor, file, (SelfManagingCommenter<CommenterDataHolder>)commenter));
    };
  }

  private static void comment(@NotNull Editor editor, @NotNull PsiFile file, @NotNull SelfManagingCommenter<CommenterDataHolder> commenter) {
    Document document = editor.getDocument();
    SelectionModel selection = editor.getSelectionModel();
    int startLine = document.getLineNumber(selection.getSelectionStart());
    int endLine = document.getLineNumber(selection.getSelectionEnd());
    // a selection that ends at a line's start leaves that line out
    if (endLine > startLine && document.getLineStartOffset(endLine) == selection.getSelectionEnd()) endLine--;
    CommenterDataHolder state = commenter.createLineCommentingState(startLine, endLine, document, file);
    if (state == null) return;
    int column = editor.getCaretModel().getOffset() - document.getLineStartOffset(startLine);
    boolean commented = true;
    for (int line = startLine; line <= endLine && commented; line++) {
      commented = commenter.isLineCommented(line, firstNonBlank(document, line), document, state);
    }
    boolean atFirstColumn = CodeStyle.getLanguageSettings(file, file.getLanguage()).LINE_COMMENT_AT_FIRST_COLUMN;
    for (int line = startLine; line <= endLine; line++) {
      if (commented) commenter.uncommentLine(line, firstNonBlank(document, line), document, state);
      else commenter.commentLine(line, atFirstColumn ? document.getLineStartOffset(line) : firstNonBlank(document, line), document, state);
    }
    if (!selection.hasSelection() && endLine + 1 < document.getLineCount()) {
      editor.getCaretModel().moveToOffset(Math.min(document.getLineStartOffset(endLine + 1) + column, document.getLineEndOffset(endLine + 1)));
    }
  }

  private static int firstNonBlank(@NotNull Document document, int line) {
    int offset = document.getLineStartOffset(line);
    while (offset < document.getLineEndOffset(line) && " \t".indexOf(document.getCharsSequence().charAt(offset)) >= 0) offset++;
    return offset;
  }
}
