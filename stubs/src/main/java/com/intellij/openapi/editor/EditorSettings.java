// Stand-in for the host: EditorSettings, the settings of one editor.
package com.intellij.openapi.editor;

public interface EditorSettings {
  boolean isVariableInplaceRenameEnabled();

  void setUseSoftWraps(boolean use);

  void setLineCursorWidth(int width);
}
