// Stand-in for the host: CommentByBlockCommentAction ("CommentByBlockComment"), the selection put in a block comment by the language's commenter, or taken out of the one it is.
package com.intellij.codeInsight.generation.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.codeInsight.generation.CommenterDataHolder;
import com.intellij.codeInsight.generation.SelfManagingCommenter;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;

import org.jetbrains.annotations.NotNull;

/**
 * Through the {@code lang.commenter} of the file's language, when it comments blocks itself ({@link SelfManagingCommenter}):
 * a selection that is a block comment is uncommented, else the selection is commented and selected.
 */
public class CommentByBlockCommentAction extends CodeInsightAction {
  @Override
  @SuppressWarnings("unchecked")
  protected @NotNull CodeInsightActionHandler getHandler() {
    return (project, editor, file) -> {
      if (!editor.getSelectionModel().hasSelection()
          || !(CommentByLineCommentAction.COMMENTERS.forLanguage(file.getLanguage()) instanceof SelfManagingCommenter<?> found)) return;
      SelfManagingCommenter<CommenterDataHolder> commenter = (SelfManagingCommenter<CommenterDataHolder>)found;
      Document document = editor.getDocument();
      SelectionModel selection = editor.getSelectionModel();
      int start = selection.getSelectionStart();
      int end = selection.getSelectionEnd();
      PsiDocumentManager.getInstance(project).commitDocument(document);
      CommenterDataHolder state = commenter.createBlockCommentingState(start, end, document, file);
      if (state == null) return;
      WriteCommandAction.runWriteCommandAction(project, null, null, () -> {
        TextRange comment = commenter.getBlockCommentRange(start, end, document, state);
        if (comment != null) {
          commenter.uncommentBlockComment(comment.getStartOffset(), comment.getEndOffset(), document, state);
          return;
        }
        TextRange added = commenter.insertBlockComment(start, end, document, state);
        selection.setSelection(added.getStartOffset(), added.getEndOffset());
      });
    };
  }
}
