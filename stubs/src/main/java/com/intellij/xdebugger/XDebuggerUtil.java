// Stand-in for the host: XDebuggerUtil, helpers of the debugger.
package com.intellij.xdebugger;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XDebuggerUtil {
  private static final XDebuggerUtil INSTANCE = new XDebuggerUtil();

  public static @NotNull XDebuggerUtil getInstance() {
    return INSTANCE;
  }

  /** Gives the processor the leaf elements of the line, left to right, until it returns false. */
  public void iterateLine(@NotNull Project project, @NotNull Document document, int line, @NotNull Processor<? super PsiElement> processor) {
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (file == null) return;
    int offset = document.getLineStartOffset(line);
    int lineEnd = document.getLineEndOffset(line);
    while (offset < lineEnd) {
      PsiElement element = file.findElementAt(offset);
      if (element == null || !processor.process(element)) return;
      int next = element.getTextRange().getEndOffset();
      if (next <= offset) return;
      offset = next;
    }
  }

  /** The position of a line (0-based) of a file; null for a line before the start. */
  public @Nullable XSourcePosition createPosition(@Nullable VirtualFile file, int line) {
    if (file == null || line < 0) return null;
    return new XSourcePosition() {
      @Override
      public int getLine() {
        return line;
      }

      @Override
      public int getOffset() {
        Document document = FileDocumentManager.getInstance().getDocument(file);
        return document != null && line < document.getLineCount() ? document.getLineStartOffset(line) : -1;
      }

      @Override
      public @NotNull VirtualFile getFile() {
        return file;
      }
    };
  }
}
