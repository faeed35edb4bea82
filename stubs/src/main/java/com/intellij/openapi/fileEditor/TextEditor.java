// Stand-in for the host: TextEditor, a FileEditor that shows a text Editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public interface TextEditor extends FileEditor {
  @NotNull Editor getEditor();
}
