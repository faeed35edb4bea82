// Stand-in for the host: ToggleLineBreakpointAction ("ToggleLineBreakpoint"), a line breakpoint on or off at the caret's line.
package com.intellij.xdebugger.impl.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebuggerUtil;
import org.jetbrains.annotations.NotNull;

public class ToggleLineBreakpointAction extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    VirtualFile file = editor != null ? FileDocumentManager.getInstance().getFile(editor.getDocument()) : null;
    if (project == null || file == null) return;
    // Uses only the primary caret's line; the platform's handler toggles at every caret.
    XDebuggerUtil.getInstance().toggleLineBreakpoint(project, file, editor.getDocument().getLineNumber(editor.getCaretModel().getOffset()));
  }
}
