// Stand-in for the host: OpenFileDescriptor, a place in a file to open an editor at.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class OpenFileDescriptor {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myOffset;
  private final int myLine;
  private final int myColumn;

  public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file, int offset) {
    this(project, file, -1, -1, offset);
  }

  public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file, int logicalLine, int logicalColumn) {
    this(project, file, logicalLine, logicalColumn, -1);
  }

  public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file) {
    this(project, file, -1, -1, -1);
  }

  private OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file, int line, int column, int offset) {
    myProject = project;
    myFile = file;
    myLine = line;
    myColumn = column;
    myOffset = offset;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull VirtualFile getFile() {
    return myFile;
  }

  /** The offset in the document, from the line and column when it was given so. */
  public int getOffset(@NotNull Document document) {
    if (myOffset >= 0) return Math.min(myOffset, document.getTextLength());
    if (myLine < 0 || document.getLineCount() == 0) return 0;
    int line = Math.min(myLine, document.getLineCount() - 1);
    return Math.min(document.getLineStartOffset(line) + Math.max(myColumn, 0), document.getLineEndOffset(line));
  }

  public void navigate(boolean requestFocus) {
    // requestFocus is passed to the editor manager, which ignores it here.
    FileEditorManager.getInstance(myProject).openTextEditor(this, requestFocus);
  }
}
