// Stand-in for the host: PSI helpers that involve an editor.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiUtilBase extends PsiUtilCore {
  @Nullable
  public static PsiFile getPsiFileInEditor(@NotNull Editor editor, @NotNull Project project) {
    // IntelliJ also picks the PSI root for the caret's language; this returns the document's file.
    return PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
  }
}
