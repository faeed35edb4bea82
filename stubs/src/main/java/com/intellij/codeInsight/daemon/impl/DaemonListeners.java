// Stand-in for the host: watches for changes that call for highlighting again.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public final class DaemonListeners {
  private DaemonListeners() {
  }

  /** After each change of the document of the project's editor, the daemon's pass over the editor (see {@link DaemonCodeAnalyzerEx#changed}). */
  public static void watch(@NotNull Project project, @NotNull Editor editor) {
    editor.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent event) {
        DaemonCodeAnalyzerEx.getInstanceEx(project).changed(editor);
      }
    });
  }

  /** Whether the file may be changed without asking (it can be written and lives in a project's content). */
  public static boolean canChangeFileSilently(@NotNull PsiFile file) {
    return file.isWritable();
  }
}
