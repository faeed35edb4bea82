/*
 * After a Go file is formatted, deletes the commas that GoRedundantCommaInspection reports inside
 * the reformatted range. It then returns that range shortened by the number of deleted commas.
 * processElement runs the same logic over the element's own range in its file and returns the
 * element itself. Nothing is done for non-Go files, or while a live template is active in the
 * selected editor showing that file.
 */
package com.selradex.formatter;

import com.selradex.inspections.GoRedundantCommaInspection;
import com.selradex.psi.GoFile;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoRemoveRedundantCommaPostFormatProcessor implements PostFormatProcessor {
  @NotNull
  @Override
  public PsiElement processElement(@NotNull PsiElement source, @NotNull CodeStyleSettings settings) {
    // The shortened range that processText returns is not used here.
    processText(source.getContainingFile(), source.getTextRange(), settings);
    return source;
  }

  @NotNull
  @Override
  public TextRange processText(@NotNull PsiFile file, @NotNull TextRange rangeToReformat, @NotNull CodeStyleSettings settings) {
    if (!(file instanceof GoFile) || isCalledFromTemplate(file)) return rangeToReformat;
    List<PsiElement> redundantCommas = findRedundantCommas(file, rangeToReformat);
    for (PsiElement comma : redundantCommas) {
      comma.delete();
    }
    // each deleted comma shortens the range by one character
    return rangeToReformat.grown(-redundantCommas.size());
  }

  @NotNull
  private static List<PsiElement> findRedundantCommas(@NotNull PsiFile file, @NotNull TextRange range) {
    // Collects the elements the inspection reports within the range.
    return GoFormatterUtil.collectInspectionReports(new GoRedundantCommaInspection(), file, range);
  }

  private static boolean isCalledFromTemplate(@NotNull PsiFile file) {
    // Editor and template state are read only on the dispatch thread; elsewhere the check answers
    // false and commas are removed.
    if (!ApplicationManager.getApplication().isDispatchThread()) return false;
    Project project = file.getProject();
    FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
    if (fileEditorManager == null) return false;
    Editor editor = fileEditorManager.getSelectedTextEditor();
    // True only when the selected editor shows this very file and has an active template.
    return editor != null && CommonDataKeys.PSI_FILE.getData(EditorUtil.getEditorDataContext(editor)) == file &&
           TemplateManager.getInstance(project).getActiveTemplate(editor) != null;
  }
}
