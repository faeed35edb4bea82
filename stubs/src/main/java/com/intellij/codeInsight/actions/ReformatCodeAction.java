// Stand-in for the host: ReformatCodeAction ("ReformatCode"), the selection, or the whole file, reformatted by the formatter (CodeStyleManager).
package com.intellij.codeInsight.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.codeStyle.CodeStyleManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ReformatCodeAction extends CodeInsightAction {
  @Override
  protected @NotNull CodeInsightActionHandler getHandler() {
    // Unlike the host's action, this stub always reformats at once, applies no last-run options
    // such as optimizing imports, and shows no hint.
    return (project, editor, file) -> {
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      SelectionModel selection = editor.getSelectionModel();
      TextRange range = selection.hasSelection() ? new TextRange(selection.getSelectionStart(), selection.getSelectionEnd()) : file.getTextRange();
      WriteCommandAction.runWriteCommandAction(project, null, null, () -> CodeStyleManager.getInstance(project).reformatText(file, List.of(range)));
    };
  }
}
