// Stand-in for the host: PasteAction ("EditorPaste"), the clipboard's text put in place of the selection, then handed to the registered copyPastePostProcessors.
package com.intellij.openapi.editor.actions;

import com.intellij.codeInsight.editorActions.CopyPastePostProcessor;
import com.intellij.codeInsight.editorActions.CopyPastePreProcessor;
import com.intellij.codeInsight.editorActions.TextBlockTransferableData;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One command: the text, as the registered {@code copyPastePreProcessor}s give it for the place, replaces the selection
 * (or goes in at the caret), the caret after it; then each registered {@code copyPastePostProcessor} is given what it
 * takes from the clipboard, the range of the pasted text and the offset it starts at.
 */
public class PasteAction extends AnAction {
  private static final ExtensionPointName<CopyPastePostProcessor<?>> POST_PROCESSORS = ExtensionPointName.create("com.intellij.copyPastePostProcessor");

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    if (project == null || editor == null || file == null || !(CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor) instanceof String clipboard)) return;
    Document document = editor.getDocument();
    PsiDocumentManager.getInstance(project).commitDocument(document);
    String text = clipboard;
    for (CopyPastePreProcessor processor : CopyAction.PRE_PROCESSORS.getExtensionList()) text = processor.preprocessOnPaste(project, file, editor, text, null);
    String pasted = text;
    Transferable content = new StringSelection(clipboard);
    CommandProcessor.getInstance().executeCommand(project, () -> {
      int start = editor.getSelectionModel().getSelectionStart();
      int end = editor.getSelectionModel().getSelectionEnd();
      WriteAction.run(() -> document.replaceString(start, end, pasted));
      editor.getSelectionModel().removeSelection();
      editor.getCaretModel().moveToOffset(start + pasted.length());
      RangeMarker bounds = document.createRangeMarker(start, start + pasted.length());
      for (CopyPastePostProcessor<?> processor : POST_PROCESSORS.getExtensionList()) process(processor, project, editor, bounds, start, content);
    }, null, null);
  }

  private static <T extends TextBlockTransferableData> void process(@NotNull CopyPastePostProcessor<T> processor, @NotNull Project project,
                                                                    @NotNull Editor editor, @NotNull RangeMarker bounds, int start,
                                                                    @NotNull Transferable content) {
    List<T> values = processor.extractTransferableData(content);
    if (!values.isEmpty()) processor.processTransferableData(project, editor, bounds, start, new Ref<>(false), values);
  }
}
