// Stand-in for the host: CopyAction ("EditorCopy"), the selected text put on the clipboard as the registered copyPastePreProcessors give it.
package com.intellij.openapi.editor.actions;

import com.intellij.codeInsight.editorActions.CopyPastePreProcessor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.psi.PsiFile;

import java.awt.datatransfer.StringSelection;

import org.jetbrains.annotations.NotNull;

/**
 * Copies nothing without a selection, unlike the real action, which by default copies the caret's
 * line; only plain text goes on the clipboard, without the data that copyPastePostProcessors
 * collect.
 */
public class CopyAction extends AnAction {
  static final ExtensionPointName<CopyPastePreProcessor> PRE_PROCESSORS = ExtensionPointName.create("com.intellij.copyPastePreProcessor");

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    SelectionModel selection = editor != null ? editor.getSelectionModel() : null;
    if (selection == null || !selection.hasSelection()) return;
    String text = selection.getSelectedText();
    if (file != null) {
      for (CopyPastePreProcessor processor : PRE_PROCESSORS.getExtensionList()) {
        String copied = processor.preprocessOnCopy(file, new int[]{selection.getSelectionStart()}, new int[]{selection.getSelectionEnd()}, text);
        if (copied != null) text = copied;
      }
    }
    CopyPasteManager.getInstance().setContents(new StringSelection(text));
  }
}
