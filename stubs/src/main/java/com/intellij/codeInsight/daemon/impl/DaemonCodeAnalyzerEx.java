// Stand-in for the host: the background highlighter, with access to the highlights it found.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.daemon.ReferenceImporter;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public class DaemonCodeAnalyzerEx extends DaemonCodeAnalyzer {
  /** The editors whose pass after a change is still to come. */
  private final Set<Editor> myPending = ConcurrentHashMap.newKeySet();

  protected DaemonCodeAnalyzerEx(@NotNull Project project) {
    super(project);
  }

  public static @NotNull DaemonCodeAnalyzerEx getInstanceEx(@NotNull Project project) {
    return (DaemonCodeAnalyzerEx)getInstance(project);
  }

  /**
   * The editor's document changed: later on the event thread (once the change's command has ended; several changes
   * before then make one pass), the pass over the editor's file that the host ends its highlighting with: the registered
   * reference importers that have imports on the fly on for the file import what the caret's line needs. The stand-in
   * keeps no highlights.
   */
  public void changed(@NotNull Editor editor) {
    if (!myPending.add(editor)) return;
    ApplicationManager.getApplication().invokeLater(() -> {
      myPending.remove(editor);
      if (editor.isDisposed() || getProject().isDisposed()) return;
      PsiDocumentManager documents = PsiDocumentManager.getInstance(getProject());
      documents.commitDocument(editor.getDocument());
      PsiFile file = documents.getPsiFile(editor.getDocument());
      if (file == null) return;
      for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.referenceImporter")) {
        ReferenceImporter importer = (ReferenceImporter)extension.getInstance();
        if (importer.isAddUnambiguousImportsOnTheFlyEnabled(file)) importer.autoImportReferenceAtCursor(editor, file);
      }
    });
  }

  /** Whether the background highlighter works on the file; it does not run without a screen. */
  public boolean isHighlightingAvailable(@NotNull PsiFile file) {
    return false;
  }

  /** Whether the background highlighter has found all errors of the file; it does not run without a screen. */
  public boolean isErrorAnalyzingFinished(@NotNull PsiFile file) {
    return false;
  }

  /**
   * Hands the highlights of at least that severity in the range to the processor; false if it stopped.
   * The background highlighter does not run without a screen, so no document has highlights.
   */
  public static boolean processHighlights(@NotNull Document document, @NotNull Project project, @NotNull HighlightSeverity minSeverity,
                                          int startOffset, int endOffset, @NotNull Processor<? super HighlightInfo> processor) {
    return true;
  }
}
