// Stand-in for the host: Caret, one caret of an editor.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

public interface Caret extends UserDataHolder, Disposable {
  @NotNull Editor getEditor();

  int getOffset();

  void moveToOffset(int offset);

  boolean isValid();
}
