// Stand-in for the host: finds the editor that shows a PSI element.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PsiEditorUtil {
  public interface Service {
    @Nullable
    Editor findEditorByPsiElement(@NotNull PsiElement element);

    @NotNull
    static Service getInstance() {
      return PsiEditorUtil::findEditor;
    }
  }

  /** The open text editor of the element's file, or null when the file is not open. */
  private static @Nullable Editor findEditor(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getOriginalFile().getVirtualFile();
    if (virtualFile == null) return null;
    for (FileEditor editor : FileEditorManager.getInstance(element.getProject()).getAllEditors()) {
      if (editor instanceof TextEditor && virtualFile.equals(editor.getFile())) return ((TextEditor)editor).getEditor();
    }
    return null;
  }
}
