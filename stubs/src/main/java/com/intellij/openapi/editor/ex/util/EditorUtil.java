// Stand-in for the host: EditorUtil, editor helpers.
package com.intellij.openapi.editor.ex.util;

import java.awt.Font;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.psi.PsiDocumentManager;
import org.jetbrains.annotations.NotNull;

public final class EditorUtil {
  private EditorUtil() {
  }

  /** The data of an editor: its project, editor, virtual file and PSI file. */
  public static @NotNull DataContext getEditorDataContext(@NotNull Editor editor) {
    return dataId -> {
      if (CommonDataKeys.EDITOR.is(dataId)) return editor;
      if (CommonDataKeys.PROJECT.is(dataId)) return editor.getProject();
      if (CommonDataKeys.VIRTUAL_FILE.is(dataId)) return FileDocumentManager.getInstance().getFile(editor.getDocument());
      if (CommonDataKeys.PSI_FILE.is(dataId) && editor.getProject() != null) {
        return PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
      }
      return null;
    };
  }

  public static int getDefaultCaretWidth() {
    return 2;
  }

  /**
   * Always a fixed 13-point monospaced font; the host builds it from the global color scheme's
   * font name and size.
   */
  public static @NotNull Font getEditorFont() {
    return new Font(Font.MONOSPACED, Font.PLAIN, 13);
  }
}
