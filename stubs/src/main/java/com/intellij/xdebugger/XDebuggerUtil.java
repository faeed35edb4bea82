// Stand-in for the host: XDebuggerUtil, helpers of the debugger.
package com.intellij.xdebugger;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XDebuggerUtil {
  private static final XDebuggerUtil INSTANCE = new XDebuggerUtil();
  private static final ExtensionPointName<XBreakpointType<?, ?>> BREAKPOINT_TYPES = new ExtensionPointName<>("com.intellij.xdebugger.breakpointType");

  /**
   * Returns one static instance made when the class loads, whereas the platform class is abstract
   * and gets its instance as an application service.
   */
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

  /** Removes the line breakpoint on the line (0-based) of the file, else adds one of the first registered line breakpoint type that can be put there. */
  public void toggleLineBreakpoint(@NotNull Project project, @NotNull VirtualFile file, int line) {
    XBreakpointManager manager = XDebuggerManager.getInstance(project).getBreakpointManager();
    for (XBreakpoint<?> breakpoint : manager.getAllBreakpoints()) {
      if (breakpoint instanceof XLineBreakpoint<?> lineBreakpoint && lineBreakpoint.getLine() == line &&
          lineBreakpoint.getSourcePosition() != null && file.equals(lineBreakpoint.getSourcePosition().getFile())) {
        manager.removeBreakpoint(breakpoint);
        return;
      }
    }
    for (XBreakpointType<?, ?> type : BREAKPOINT_TYPES.getExtensionList()) {
      if (type instanceof XLineBreakpointType<?> lineType && lineType.canPutAt(file, line, project)) {
        addLineBreakpoint(manager, lineType, file, line);
        return;
      }
    }
  }

  private static <P extends XBreakpointProperties> void addLineBreakpoint(@NotNull XBreakpointManager manager, @NotNull XLineBreakpointType<P> type,
                                                                          @NotNull VirtualFile file, int line) {
    manager.addLineBreakpoint(type, file.getUrl(), line, type.createBreakpointProperties(file, line));
  }
}
