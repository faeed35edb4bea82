// Stand-in for the host: EditorEx, an editor with its highlighter and scroll bars.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EditorEx extends Editor {
  @NotNull EditorHighlighter getHighlighter();

  @Nullable VirtualFile getVirtualFile();

  void setHorizontalScrollbarVisible(boolean visible);

  void setVerticalScrollbarVisible(boolean visible);
}
